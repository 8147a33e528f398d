{"time": 0, "sky": "thunderstorm", "temperature": 21}
