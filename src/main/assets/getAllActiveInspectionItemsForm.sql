SELECT ii.inspection_item_id, ii.description
FROM inspection_item ii
JOIN inspections_business_relationship ibr ON ibr.inspection_item_id = ii.inspection_item_id
WHERE ii.inspection_type = ? AND ii.shift = ? AND ibr.business_id = ?
ORDER BY ii.priority, ii.inspection_item_id
