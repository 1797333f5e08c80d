-- The character dictionary. One row a character; its id is the character's code point.
-- pinyin and traditional hold '#'-separated readings and forms; usage and annotation hold HTML
-- that follows the page head (texts row 1, 2 or 3: the font size); an empty one shows no section.
-- level: how common the character is, 1 (most common) to 5, 0 unknown.
-- tokens: '#'-separated parts the character is grouped by.
-- category: 1 a character to recognise, 2 a character to write; list_id: the book that teaches it
-- first (press_id its press).
PRAGMA user_version = 1;

CREATE TABLE texts (id INTEGER PRIMARY KEY, text TEXT);
INSERT INTO texts VALUES (1, '<html><head><meta charset="utf-8"><style>body{font-size:14px}</style></head><body>');
INSERT INTO texts VALUES (2, '<html><head><meta charset="utf-8"><style>body{font-size:18px}</style></head><body>');
INSERT INTO texts VALUES (3, '<html><head><meta charset="utf-8"><style>body{font-size:22px}</style></head><body>');

CREATE TABLE hanzi (id INTEGER PRIMARY KEY, word TEXT, pinyin TEXT, radical TEXT, structure INTEGER,
    strokes INTEGER, extra_strokes INTEGER, wubi TEXT, traditional TEXT, usage TEXT, annotation TEXT,
    level INTEGER, tokens TEXT, press_id INTEGER, category INTEGER, list_id INTEGER);
INSERT INTO hanzi VALUES (22825, '天', 'tiān', '大', 1, 4, 1, 'gdi', '', '<p>天空，天上。</p>', '<p>象形字：人头顶上的天空。</p>', 1, '大#一', 1, 1, 101);
INSERT INTO hanzi VALUES (22320, '地', 'dì#de', '土', 4, 6, 3, 'fbn', '', '<p>读 dì：土地。读 de：慢慢地。</p>', '', 1, '土', 1, 1, 101);
INSERT INTO hanzi VALUES (20154, '人', 'rén', '人', 1, 2, 0, 'wwww', '', '<p>大人，人口。</p>', '<p>象形字：像侧立的人。</p>', 1, '人', 1, 2, 101);
INSERT INTO hanzi VALUES (26085, '日', 'rì', '日', 1, 4, 0, 'jjjj', '', '<p>日子，日月。</p>', '<p>象形字：像太阳。</p>', 2, '日', 1, 2, 101);
INSERT INTO hanzi VALUES (26376, '月', 'yuè', '月', 1, 4, 0, 'eeee', '', '<p>月亮，明月。</p>', '', 0, '月', 1, 2, 101);
INSERT INTO hanzi VALUES (27700, '水', 'shuǐ', '水', 1, 4, 0, 'iiii', '', '<p>山水，水田。</p>', '<p>象形字：像流水。</p>', 1, '水', 1, 2, 102);
INSERT INTO hanzi VALUES (28779, '火', 'huǒ', '火', 1, 4, 0, 'oooo', '', '<p>火山，大火。</p>', '', 2, '火', 1, 2, 102);
INSERT INTO hanzi VALUES (23665, '山', 'shān', '山', 1, 3, 0, 'mmmm', '', '<p>山水，火山。</p>', '<p>象形字：像山峰。</p>', 1, '山', 1, 2, 102);
INSERT INTO hanzi VALUES (26089, '早', 'zǎo', '日', 2, 6, 2, 'jhnh', '', '<p>早上，早晨。</p>', '', 3, '日#十', 1, 1, 103);
INSERT INTO hanzi VALUES (26126, '明', 'míng', '日', 4, 8, 4, 'jeg', '', '<p>明天，明月。</p>', '<p>会意字：日和月合在一起，表示光明。</p>', 2, '日#月', 1, 1, 103);
INSERT INTO hanzi VALUES (22823, '大', 'dà#dài', '大', 1, 3, 0, 'dddd', '', '<p>大小，大人。</p>', '', 1, '大', 2, 2, 201);
INSERT INTO hanzi VALUES (23567, '小', 'xiǎo', '小', 1, 3, 0, 'ihty', '', '<p>大小，小鸟。</p>', '', 1, '小', 2, 2, 201);
INSERT INTO hanzi VALUES (19978, '上', 'shàng#shǎng', '一', 1, 3, 2, 'hhgg', '', '<p>上下，早上。</p>', '<p>指事字：一横上面加一竖，表示上方。</p>', 1, '一', 2, 2, 201);
INSERT INTO hanzi VALUES (19979, '下', 'xià', '一', 1, 3, 2, 'ghi', '', '<p>上下，下雨。</p>', '', 2, '一', 2, 2, 201);
INSERT INTO hanzi VALUES (21475, '口', 'kǒu', '口', 1, 3, 0, 'kkkk', '', '', '', 2, '口', 2, 2, 202);
INSERT INTO hanzi VALUES (20013, '中', 'zhōng#zhòng', '丨', 1, 4, 3, 'khk', '', '<p>读 zhōng：中间。读 zhòng：看中。</p>', '', 1, '口', 2, 1, 202);
INSERT INTO hanzi VALUES (22303, '土', 'tǔ', '土', 1, 3, 0, 'ffff', '', '<p>土地，泥土。</p>', '', 2, '土', 3, 2, 301);
INSERT INTO hanzi VALUES (30000, '田', 'tián', '田', 1, 5, 0, 'llll', '', '<p>田地，水田。</p>', '<p>象形字：像一块块田地。</p>', 3, '田#口', 3, 2, 301);
INSERT INTO hanzi VALUES (26408, '木', 'mù', '木', 1, 4, 0, 'ssss', '', '', '<p>象形字：像一棵树。</p>', 3, '木', 3, 2, 301);
INSERT INTO hanzi VALUES (30446, '目', 'mù', '目', 1, 5, 0, 'hhhh', '', '', '', 4, '目', 3, 1, 301);
INSERT INTO hanzi VALUES (39532, '马', 'mǎ', '马', 1, 3, 0, 'cnng', '馬', '<p>马上，小马。</p>', '<p>象形字：像一匹马。</p>', 2, '马', 3, 1, 302);
INSERT INTO hanzi VALUES (40479, '鸟', 'niǎo', '鸟', 1, 5, 0, 'qyng', '鳥', '<p>小鸟，鸟儿。</p>', '', 3, '鸟', 4, 1, 401);
