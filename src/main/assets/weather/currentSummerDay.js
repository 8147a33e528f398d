{"time": 0, "sky": "clear", "temperature": 26}
