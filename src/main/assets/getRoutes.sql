SELECT * FROM reaxium_routes ORDER BY route_favorite DESC, route_number
