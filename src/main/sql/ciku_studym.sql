-- The word dictionary. pinyin holds the readings of the characters, tongyici and fanyici the
-- synonyms and antonyms, all '#'-separated; content holds HTML that follows the page head (texts
-- row 1, 2 or 3: the font size); an empty content shows the search button instead.
PRAGMA user_version = 1;

CREATE TABLE texts (id INTEGER PRIMARY KEY, text TEXT);
INSERT INTO texts VALUES (1, '<html><head><meta charset="utf-8"><style>body{font-size:14px}</style></head><body>');
INSERT INTO texts VALUES (2, '<html><head><meta charset="utf-8"><style>body{font-size:18px}</style></head><body>');
INSERT INTO texts VALUES (3, '<html><head><meta charset="utf-8"><style>body{font-size:22px}</style></head><body>');

CREATE TABLE ciyu (id INTEGER PRIMARY KEY, word TEXT UNIQUE, pinyin TEXT, tongyici TEXT, fanyici TEXT,
    content TEXT);
INSERT INTO ciyu VALUES (1, '天地', 'tiān#dì', '', '', '<p>天和地。</p>');
INSERT INTO ciyu VALUES (2, '大人', 'dà#rén', '成人', '小孩', '<p>成年人。</p>');
INSERT INTO ciyu VALUES (3, '日月', 'rì#yuè', '', '', '<p>太阳和月亮。</p>');
INSERT INTO ciyu VALUES (4, '山水', 'shān#shuǐ', '风景', '', '<p>山和水，泛指风景。</p>');
INSERT INTO ciyu VALUES (5, '火山', 'huǒ#shān', '', '', '');
INSERT INTO ciyu VALUES (6, '上下', 'shàng#xià', '高低', '', '<p>上面和下面。</p>');
INSERT INTO ciyu VALUES (7, '大小', 'dà#xiǎo', '', '', '<p>大的和小的。</p>');
INSERT INTO ciyu VALUES (8, '人口', 'rén#kǒu', '人数', '', '');
INSERT INTO ciyu VALUES (9, '土地', 'tǔ#dì', '田地', '', '<p>田地，地面。</p>');
INSERT INTO ciyu VALUES (10, '田地', 'tián#dì', '土地', '', '');
INSERT INTO ciyu VALUES (11, '水田', 'shuǐ#tián', '', '旱地', '<p>有水的田。</p>');
INSERT INTO ciyu VALUES (12, '马上', 'mǎ#shàng', '立刻#立即', '', '<p>立刻，很快。</p>');
INSERT INTO ciyu VALUES (13, '小鸟', 'xiǎo#niǎo', '', '', '<p>小的鸟。</p>');
INSERT INTO ciyu VALUES (14, '早上', 'zǎo#shang', '早晨#清晨', '晚上', '<p>天亮以后的一段时间。</p>');
INSERT INTO ciyu VALUES (15, '明天', 'míng#tiān', '', '昨天', '<p>今天的下一天。</p>');
INSERT INTO ciyu VALUES (16, '明月', 'míng#yuè', '', '', '');
