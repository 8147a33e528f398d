{"intervals": [{"start": 0, "sky": "thunderstorm", "temperature": 22}, {"start": 43200000, "sky": "thunderstorm", "temperature": 18}]}
