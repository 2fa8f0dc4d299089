SELECT * FROM activities WHERE activity_name LIKE '%' || ? || '%' ORDER BY activity_name
