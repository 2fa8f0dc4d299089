SELECT * FROM place_table WHERE place_name LIKE '%' || ? || '%' ORDER BY place_name
