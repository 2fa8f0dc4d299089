SELECT trace_id, administrator_id AS admin_id, longitude, latitude, traffic_date,
       COALESCE(crisis_destination_id, 0) AS crisis_destination, GROUP_CONCAT(person_id) AS students
FROM crisis_identification
WHERE exported_at = ?
GROUP BY trace_id
ORDER BY traffic_date
