SELECT * FROM reaxium_routes WHERE route_number LIKE '%#FILTER#%' OR route_name LIKE '%#FILTER#%' ORDER BY route_favorite DESC, route_number
