-- The bundled database gongjiao_bj.db: tools/android-res.sh builds it with sqlite3 into the assets.
-- Version 1, so BusDatabaseHelper's own upgrade creates is_show on first open.
PRAGMA user_version = 1;

CREATE TABLE buslines (id INTEGER PRIMARY KEY, line_number TEXT, direction_name TEXT,
	station_list TEXT, direction_id TEXT, line_time TEXT);
CREATE TABLE line_searched (id TEXT PRIMARY KEY, line_number TEXT, line_time TEXT,
	direction_id TEXT, direction_name TEXT, stationid TEXT, station_name TEXT);
CREATE TABLE line_collection (id TEXT PRIMARY KEY, line_number TEXT, line_time TEXT,
	direction_id TEXT, direction_name TEXT, stationid TEXT, station_name TEXT);

INSERT INTO buslines VALUES
 (1, '1', '老山公交场站-四惠枢纽站', '1.老山公交场站2.五棵松桥东3.公主坟4.木樨地西5.复兴门6.西单路口东7.天安门东8.东单路口西9.北京站口东10.四惠枢纽站', '4693501', '5:00-23:00'),
 (2, '1', '四惠枢纽站-老山公交场站', '1.四惠枢纽站2.北京站口东3.东单路口西4.天安门东5.西单路口东6.复兴门7.木樨地西8.公主坟9.五棵松桥东10.老山公交场站', '4693502', '5:00-23:00'),
 (3, '52', '北京西站-光华路', '1.北京西站2.军事博物馆3.木樨地西4.复兴门5.西单路口东6.天安门东7.东单路口西8.北京站口东9.光华路', '5223501', '5:30-22:30'),
 (4, '52', '光华路-北京西站', '1.光华路2.北京站口东3.东单路口西4.天安门东5.西单路口东6.复兴门7.木樨地西8.军事博物馆9.北京西站', '5223502', '5:30-22:30'),
 (5, '300快内', '草桥-草桥', '1.草桥2.六里桥3.公主坟4.航天桥5.紫竹桥6.三元桥7.国贸8.劲松9.草桥', '3005501', '5:00-23:00'),
 (6, '300快内', '草桥-草桥', '1.草桥2.劲松3.国贸4.三元桥5.紫竹桥6.航天桥7.公主坟8.六里桥9.草桥', '3005502', '5:00-23:00');

-- The other lines, generated: two directions each, eight stations from the names below.
CREATE TEMP TABLE names (k INTEGER PRIMARY KEY, name TEXT);
INSERT INTO names VALUES (0, '动物园'), (1, '西直门'), (2, '中关村'), (3, '五道口'), (4, '北京大学'),
 (5, '东直门'), (6, '朝阳门'), (7, '建国门'), (8, '崇文门'), (9, '前门'), (10, '天坛'),
 (11, '永定门'), (12, '菜市口'), (13, '宣武门'), (14, '阜成门'), (15, '积水潭'), (16, '安定门'),
 (17, '雍和宫'), (18, '和平里'), (19, '望京');
INSERT INTO buslines (id, line_number, direction_name, station_list, direction_id, line_time)
WITH RECURSIVE line(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM line WHERE i < 1140),
 stop(j) AS (SELECT 1 UNION ALL SELECT j + 1 FROM stop WHERE j < 8),
 dir(d) AS (SELECT 1 UNION ALL SELECT 2),
 route AS (SELECT i, d, j, (SELECT name FROM names WHERE k = (i + (CASE d WHEN 1 THEN j ELSE 9 - j END) * 7) % 20) AS name
  FROM line, dir, stop ORDER BY i, d, j)
SELECT 6 + (i - 1) * 2 + d, CAST(i + 400 AS TEXT),
 (SELECT name FROM route r WHERE r.i = g.i AND r.d = g.d AND r.j = 1) || '-' ||
 (SELECT name FROM route r WHERE r.i = g.i AND r.d = g.d AND r.j = 8),
 group_concat(j || '.' || name, ''), CAST((i + 400) * 10000 + 3500 + d AS TEXT), '5:30-22:00'
FROM route g GROUP BY i, d;
