{"time": 0, "sky": "snow", "temperature": -6}
