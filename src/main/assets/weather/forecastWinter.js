{"intervals": [{"start": 0, "sky": "snow", "temperature": -4}, {"start": 43200000, "sky": "snow", "temperature": -9}]}
