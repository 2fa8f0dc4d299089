SELECT * FROM seating_chart_table WHERE last_update > ? ORDER BY seat_number ASC
