-- The bundled database gongjiao_bj.db: tools/android-res.sh builds it with sqlite3 into the assets.
-- Version 1, so BusDatabaseHelper's own upgrade creates is_show on first open.
PRAGMA user_version = 1;

CREATE TABLE buslines (id INTEGER PRIMARY KEY, line_number TEXT, direction_name TEXT,
	station_list TEXT, direction_id TEXT, line_time TEXT);
CREATE TABLE line_searched (id TEXT PRIMARY KEY, line_number TEXT, line_time TEXT,
	direction_id TEXT, direction_name TEXT, stationid TEXT, station_name TEXT);
CREATE TABLE line_collection (id TEXT PRIMARY KEY, line_number TEXT, line_time TEXT,
	direction_id TEXT, direction_name TEXT, stationid TEXT, station_name TEXT);

-- A station_list is '1.name,2.name,…': the comma ends a name for LineDetailActivity's pattern,
-- and is no space, which MainActivity's search box strips from a picked suggestion.
INSERT INTO buslines VALUES
 (1, '1', '老山公交场站-四惠枢纽站', '1.老山公交场站,2.五棵松桥东,3.公主坟,4.木樨地西,5.复兴门,6.西单路口东,7.天安门东,8.东单路口西,9.北京站口东,10.四惠枢纽站', '4693501', '5:00-23:00'),
 (2, '1', '四惠枢纽站-老山公交场站', '1.四惠枢纽站,2.北京站口东,3.东单路口西,4.天安门东,5.西单路口东,6.复兴门,7.木樨地西,8.公主坟,9.五棵松桥东,10.老山公交场站', '4693502', '5:00-23:00'),
 (3, '52', '北京西站-光华路', '1.北京西站,2.军事博物馆,3.木樨地西,4.复兴门,5.西单路口东,6.天安门东,7.东单路口西,8.北京站口东,9.光华路', '5223501', '5:30-22:30'),
 (4, '52', '光华路-北京西站', '1.光华路,2.北京站口东,3.东单路口西,4.天安门东,5.西单路口东,6.复兴门,7.木樨地西,8.军事博物馆,9.北京西站', '5223502', '5:30-22:30'),
 (5, '300快内', '草桥-草桥', '1.草桥,2.六里桥,3.公主坟,4.航天桥,5.紫竹桥,6.三元桥,7.国贸,8.劲松,9.草桥', '3005501', '5:00-23:00'),
 (6, '300快内', '草桥-草桥', '1.草桥,2.劲松,3.国贸,4.三元桥,5.紫竹桥,6.航天桥,7.公主坟,8.六里桥,9.草桥', '3005502', '5:00-23:00');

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
 group_concat(j || '.' || name, ','), CAST((i + 400) * 10000 + 3500 + d AS TEXT), '5:30-22:00'
FROM route g GROUP BY i, d;
