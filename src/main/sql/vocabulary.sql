-- The textbook catalog: presses, their books and each book's words. A word's type is 1 for a
-- single character (found in the character dictionary by its code point) and 2 for a word of
-- several characters (found in the word dictionary by its text); lesson is the lesson it comes from.
-- term: 1 the first half of the school year (上), 2 the second (下).
PRAGMA user_version = 1;

CREATE TABLE press (id INTEGER PRIMARY KEY, name TEXT, position INTEGER);
INSERT INTO press VALUES (1, '人教版', 1);
INSERT INTO press VALUES (2, '苏教版', 2);
INSERT INTO press VALUES (3, '鄂教版', 3);
INSERT INTO press VALUES (4, '北师大版', 4);

CREATE TABLE book (id INTEGER PRIMARY KEY, press_id INTEGER, name TEXT, cover_url TEXT, position INTEGER,
    term INTEGER, grade INTEGER);
INSERT INTO book VALUES (101, 1, '一年级上', '', 1, 1, 1);
INSERT INTO book VALUES (102, 1, '一年级下', '', 2, 2, 1);
INSERT INTO book VALUES (103, 1, '二年级上', '', 3, 1, 2);
INSERT INTO book VALUES (201, 2, '一年级上', '', 1, 1, 1);
INSERT INTO book VALUES (202, 2, '一年级下', '', 2, 2, 1);
INSERT INTO book VALUES (301, 3, '一年级上', '', 1, 1, 1);
INSERT INTO book VALUES (302, 3, '一年级下', '', 2, 2, 1);
INSERT INTO book VALUES (401, 4, '一年级上', '', 1, 1, 1);
INSERT INTO book VALUES (402, 4, '一年级下', '', 2, 2, 1);

CREATE TABLE word (id INTEGER PRIMARY KEY, book_id INTEGER, position INTEGER, type INTEGER, word TEXT,
    pinyin TEXT, lesson TEXT);
INSERT INTO word VALUES (1, 101, 1, 1, '天', 'tiān', '识字一 天地人');
INSERT INTO word VALUES (2, 101, 2, 1, '地', 'dì', '识字一 天地人');
INSERT INTO word VALUES (3, 101, 3, 1, '人', 'rén', '识字一 天地人');
INSERT INTO word VALUES (4, 101, 4, 2, '天地', 'tiān dì', '识字一 天地人');
INSERT INTO word VALUES (5, 101, 5, 1, '日', 'rì', '识字二 日月');
INSERT INTO word VALUES (6, 101, 6, 1, '月', 'yuè', '识字二 日月');
INSERT INTO word VALUES (7, 101, 7, 2, '日月', 'rì yuè', '识字二 日月');
INSERT INTO word VALUES (8, 102, 1, 1, '水', 'shuǐ', '识字一 山水');
INSERT INTO word VALUES (9, 102, 2, 1, '山', 'shān', '识字一 山水');
INSERT INTO word VALUES (10, 102, 3, 2, '山水', 'shān shuǐ', '识字一 山水');
INSERT INTO word VALUES (11, 102, 4, 1, '火', 'huǒ', '识字二 火山');
INSERT INTO word VALUES (12, 102, 5, 2, '火山', 'huǒ shān', '识字二 火山');
INSERT INTO word VALUES (13, 103, 1, 1, '早', 'zǎo', '第一课 早上');
INSERT INTO word VALUES (14, 103, 2, 2, '早上', 'zǎo shang', '第一课 早上');
INSERT INTO word VALUES (15, 103, 3, 1, '上', 'shàng', '第一课 早上');
INSERT INTO word VALUES (16, 103, 4, 1, '明', 'míng', '第二课 明天');
INSERT INTO word VALUES (17, 103, 5, 2, '明天', 'míng tiān', '第二课 明天');
INSERT INTO word VALUES (18, 103, 6, 2, '明月', 'míng yuè', '第二课 明天');
INSERT INTO word VALUES (19, 201, 1, 1, '大', 'dà', '识字一 大小');
INSERT INTO word VALUES (20, 201, 2, 1, '小', 'xiǎo', '识字一 大小');
INSERT INTO word VALUES (21, 201, 3, 2, '大小', 'dà xiǎo', '识字一 大小');
INSERT INTO word VALUES (22, 201, 4, 1, '上', 'shàng', '识字二 上下');
INSERT INTO word VALUES (23, 201, 5, 1, '下', 'xià', '识字二 上下');
INSERT INTO word VALUES (24, 201, 6, 2, '上下', 'shàng xià', '识字二 上下');
INSERT INTO word VALUES (25, 202, 1, 1, '人', 'rén', '识字一 人口');
INSERT INTO word VALUES (26, 202, 2, 1, '口', 'kǒu', '识字一 人口');
INSERT INTO word VALUES (27, 202, 3, 2, '人口', 'rén kǒu', '识字一 人口');
INSERT INTO word VALUES (28, 202, 4, 1, '中', 'zhōng', '识字二 大人');
INSERT INTO word VALUES (29, 202, 5, 2, '大人', 'dà rén', '识字二 大人');
INSERT INTO word VALUES (30, 301, 1, 1, '土', 'tǔ', '识字一 土地');
INSERT INTO word VALUES (31, 301, 2, 1, '田', 'tián', '识字一 土地');
INSERT INTO word VALUES (32, 301, 3, 2, '土地', 'tǔ dì', '识字一 土地');
INSERT INTO word VALUES (33, 301, 4, 2, '田地', 'tián dì', '识字一 土地');
INSERT INTO word VALUES (34, 301, 5, 1, '木', 'mù', '识字二 木目');
INSERT INTO word VALUES (35, 301, 6, 1, '目', 'mù', '识字二 木目');
INSERT INTO word VALUES (36, 302, 1, 1, '水', 'shuǐ', '识字一 水田');
INSERT INTO word VALUES (37, 302, 2, 1, '田', 'tián', '识字一 水田');
INSERT INTO word VALUES (38, 302, 3, 2, '水田', 'shuǐ tián', '识字一 水田');
INSERT INTO word VALUES (39, 302, 4, 1, '马', 'mǎ', '识字二 马上');
INSERT INTO word VALUES (40, 302, 5, 2, '马上', 'mǎ shàng', '识字二 马上');
INSERT INTO word VALUES (41, 401, 1, 1, '马', 'mǎ', '第一课 小马');
INSERT INTO word VALUES (42, 401, 2, 1, '小', 'xiǎo', '第一课 小马');
INSERT INTO word VALUES (43, 401, 3, 2, '马上', 'mǎ shàng', '第一课 小马');
INSERT INTO word VALUES (44, 401, 4, 1, '鸟', 'niǎo', '第二课 小鸟');
INSERT INTO word VALUES (45, 401, 5, 2, '小鸟', 'xiǎo niǎo', '第二课 小鸟');
INSERT INTO word VALUES (46, 402, 1, 1, '日', 'rì', '第一课 日月明');
INSERT INTO word VALUES (47, 402, 2, 1, '月', 'yuè', '第一课 日月明');
INSERT INTO word VALUES (48, 402, 3, 1, '明', 'míng', '第一课 日月明');
INSERT INTO word VALUES (49, 402, 4, 2, '明月', 'míng yuè', '第一课 日月明');
INSERT INTO word VALUES (50, 402, 5, 1, '早', 'zǎo', '第二课 早上');
INSERT INTO word VALUES (51, 402, 6, 2, '早上', 'zǎo shang', '第二课 早上');
