SELECT u.*, s.in_out AS in_out, s.id_route AS id_route, s.id_stop AS id_stop, a.access_type AS access_type
FROM reaxium_users u
JOIN reaxium_user_at_stop s ON s.user_id = u.user_id AND s.id_route = ?1 AND s.id_stop = ?2
LEFT JOIN access_control a ON a._id = (SELECT MAX(c._id) FROM access_control c WHERE c.user_id = u.user_id AND c.trace_id = ?3)
WHERE s.id_route = ?5 AND (u.user_name LIKE '%' || ?4 || '%' OR u.user_last_name LIKE '%' || ?4 || '%' OR u.user_document_id LIKE '%' || ?6 || '%')
