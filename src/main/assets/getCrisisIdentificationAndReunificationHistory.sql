SELECT ci.traffic_date, 'Identification' AS type, ci.administrator_id, ci.administrator_name, ci.person_id,
       NULL AS contact_first_name, NULL AS contact_last_name, NULL AS contact_phone_number, l.location_name
FROM crisis_identification ci
LEFT JOIN crisis_locations l ON l.location_id = ci.crisis_destination_id
WHERE ci.person_id = ? AND ci.traffic_date >= ?
UNION ALL
SELECT r.traffic_date, 'Reunification' AS type, r.administrator_id, r.administrator_name, r.person_id,
       COALESCE(r.contact_first_name, r.unknown_contact_first_name) AS contact_first_name,
       COALESCE(r.contact_last_name, r.unknown_contact_last_name) AS contact_last_name,
       COALESCE(r.contact_phone_number, r.unknown_contact_phone_number) AS contact_phone_number, l.location_name
FROM crisis_reunification r
LEFT JOIN crisis_locations l ON l.location_id = r.crisis_destination_id
WHERE r.person_id = ? AND r.traffic_date >= ?
ORDER BY traffic_date
