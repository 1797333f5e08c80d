-- The study notes: a character's detail (id is its code point) as HTML that follows the page
-- head (texts row 1, 2 or 3: the font size). A character without a row shows no detail section.
PRAGMA user_version = 1;

CREATE TABLE texts (id INTEGER PRIMARY KEY, text TEXT);
INSERT INTO texts VALUES (1, '<html><head><meta charset="utf-8"><style>body{font-size:14px}</style></head><body>');
INSERT INTO texts VALUES (2, '<html><head><meta charset="utf-8"><style>body{font-size:18px}</style></head><body>');
INSERT INTO texts VALUES (3, '<html><head><meta charset="utf-8"><style>body{font-size:22px}</style></head><body>');

CREATE TABLE detail (id INTEGER PRIMARY KEY, word TEXT, content TEXT);
INSERT INTO detail VALUES (22825, '天', '<h3>天</h3><p>笔顺：横、横、撇、捺。</p><p>记一记：一大就是天。</p>');
INSERT INTO detail VALUES (22320, '地', '<h3>地</h3><p>笔顺：横、竖、提、横折钩、竖、竖弯钩。</p>');
INSERT INTO detail VALUES (20154, '人', '<h3>人</h3><p>笔顺：撇、捺。</p><p>组词：大人、人口。</p>');
INSERT INTO detail VALUES (26085, '日', '<h3>日</h3><p>笔顺：竖、横折、横、横。</p>');
INSERT INTO detail VALUES (26126, '明', '<h3>明</h3><p>记一记：日月明。</p><p>组词：明天、明月。</p>');
INSERT INTO detail VALUES (39532, '马', '<h3>马</h3><p>笔顺：横折、竖折折钩、横。</p>');
