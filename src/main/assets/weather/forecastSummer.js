{"intervals": [{"start": 0, "sky": "clear", "temperature": 24}, {"start": 43200000, "sky": "clear", "temperature": 17}]}
