{"time": 0, "sky": "fair", "temperature": 16}
