{"intervals": [{"start": 0, "sky": "rain", "temperature": 10}, {"start": 43200000, "sky": "rain", "temperature": 6}]}
