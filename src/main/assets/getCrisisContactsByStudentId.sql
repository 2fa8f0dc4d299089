SELECT c.user_id, c.user_name, c.user_last_name, c.user_document_id, c.user_email, c.user_phone_name, c.user_phone_number,
       (SELECT ci.person_status_name FROM crisis_identification ci
         WHERE ci.crisis_id = ? AND ci.person_id = c.user_id
         ORDER BY ci.traffic_date DESC, ci.crisis_identification_id DESC LIMIT 1) AS person_status_name
FROM reaxium_contacts c
INNER JOIN reaxium_contact_student cs ON cs.contact_id = c.user_id
WHERE cs.student_id = ?
ORDER BY c.user_last_name, c.user_name
