{"time": 0, "sky": "rain", "temperature": 9}
