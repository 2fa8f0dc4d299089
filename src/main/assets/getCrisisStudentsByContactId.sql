SELECT u.user_id, u.user_name, u.user_last_name, u.user_document_id, u.user_department_name, u.user_photo,
       (SELECT ci.person_status_name FROM crisis_identification ci
         WHERE ci.crisis_id = ? AND ci.person_id = u.user_id
         ORDER BY ci.traffic_date DESC, ci.crisis_identification_id DESC LIMIT 1) AS person_status_name
FROM reaxium_users u
INNER JOIN reaxium_contact_student cs ON cs.student_id = u.user_id
WHERE cs.contact_id = ?
ORDER BY u.user_last_name, u.user_name
