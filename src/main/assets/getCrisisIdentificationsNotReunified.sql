SELECT ci.trace_id, ci.traffic_date, ci.crisis_id, l.location_id, l.location_name, ci.administrator_id, ci.administrator_name,
       p.user_name AS person_first_name, p.user_last_name AS person_last_name, p.user_id AS person_user_id,
       p.user_document_id AS person_id, p.user_photo AS person_photo, p.user_business_id AS school_id,
       p.user_business_name AS school_name, p.user_type_id, ci.person_status_id, ci.person_status_name,
       p.user_department_id AS department_id, p.user_department_name AS department_name
FROM crisis_identification ci
INNER JOIN (SELECT user_id, user_name, user_last_name, user_document_id, user_photo, user_business_id, user_business_name, user_type_id,
              user_department_id, user_department_name FROM reaxium_users
        UNION ALL
        SELECT user_id, user_name, user_last_name, user_document_id, user_photo, user_business_id, user_business_name, user_type_id,
              user_department_id, user_department_name FROM reaxium_contacts
         WHERE user_id NOT IN (SELECT user_id FROM reaxium_users)) p ON p.user_id = ci.person_id
LEFT JOIN crisis_locations l ON l.location_id = ci.crisis_destination_id
WHERE ci.crisis_id = ?
  AND ci.crisis_identification_id = (SELECT x.crisis_identification_id FROM crisis_identification x
         WHERE x.person_id = ci.person_id AND x.crisis_id = ci.crisis_id
         ORDER BY x.traffic_date DESC, x.crisis_identification_id DESC LIMIT 1)
  AND ci.person_status_id <> 7
  AND NOT EXISTS (SELECT 1 FROM crisis_reunification r WHERE r.person_id = ci.person_id AND r.crisis_id = ?)
ORDER BY p.user_last_name, p.user_name
