CREATE TABLE words (_id INTEGER PRIMARY KEY, edition INTEGER NOT NULL, day INTEGER NOT NULL, seq INTEGER NOT NULL, word TEXT NOT NULL, wholeMeaningType1 TEXT, wholeMeaningValue1 TEXT, wholeMeaningType2 TEXT, wholeMeaningValue2 TEXT, examplePhrase TEXT, exampleMeaning TEXT);
CREATE TABLE known (edition INTEGER NOT NULL, word_id INTEGER NOT NULL, known INTEGER NOT NULL, PRIMARY KEY (edition, word_id));
CREATE TABLE saved (edition INTEGER NOT NULL, word_id INTEGER NOT NULL, PRIMARY KEY (edition, word_id));
CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER NOT NULL, minute INTEGER NOT NULL, num INTEGER NOT NULL);
CREATE TABLE days_finished (edition INTEGER NOT NULL, day INTEGER NOT NULL, PRIMARY KEY (edition, day));
INSERT INTO words (edition, day, seq, word, wholeMeaningType1, wholeMeaningValue1, wholeMeaningType2, wholeMeaningValue2, examplePhrase, exampleMeaning) VALUES
(2019, 1, 1, 'apple', 'n', '사과', NULL, NULL, 'I eat an apple every day.', '나는 매일 사과를 먹는다.'),
(2019, 1, 2, 'run', 'v', '달리다', 'n', '달리기', 'She runs in the park.', '그녀는 공원에서 달린다.'),
(2019, 1, 3, 'happy', 'a', '행복한', NULL, NULL, 'We are happy today.', '우리는 오늘 행복하다.'),
(2019, 2, 1, 'book', 'n', '책', 'v', '예약하다', 'I read a book at night.', '나는 밤에 책을 읽는다.'),
(2019, 2, 2, 'water', 'n', '물', NULL, NULL, 'Drink some water.', '물을 좀 마셔라.'),
(2019, 2, 3, 'quick', 'a', '빠른', NULL, NULL, 'He gave a quick answer.', '그는 빠른 대답을 했다.'),
(2019, 3, 1, 'light', 'n', '빛', 'a', '가벼운', 'The light is bright.', '빛이 밝다.'),
(2019, 3, 2, 'travel', 'v', '여행하다', NULL, NULL, 'They travel by train.', '그들은 기차로 여행한다.'),
(2019, 3, 3, 'garden', 'n', '정원', NULL, NULL, 'Flowers grow in the garden.', '정원에 꽃이 자란다.'),
(2018, 1, 1, 'river', 'n', '강', NULL, NULL, 'The river is wide.', '그 강은 넓다.'),
(2018, 1, 2, 'open', 'v', '열다', 'a', '열린', 'Please open the door.', '문을 열어 주세요.'),
(2018, 1, 3, 'kind', 'a', '친절한', 'n', '종류', 'She is kind to everyone.', '그녀는 모두에게 친절하다.'),
(2018, 2, 1, 'bread', 'n', '빵', NULL, NULL, 'I bought fresh bread.', '나는 갓 구운 빵을 샀다.'),
(2018, 2, 2, 'climb', 'v', '오르다', NULL, NULL, 'We climb the hill.', '우리는 언덕을 오른다.'),
(2018, 2, 3, 'bright', 'a', '밝은', NULL, NULL, 'The room is bright.', '그 방은 밝다.'),
(2018, 3, 1, 'letter', 'n', '편지', 'n', '글자', 'I wrote a letter to him.', '나는 그에게 편지를 썼다.'),
(2018, 3, 2, 'answer', 'v', '대답하다', 'n', '대답', 'Answer the question.', '질문에 대답하라.'),
(2018, 3, 3, 'window', 'n', '창문', NULL, NULL, 'Close the window.', '창문을 닫아라.'),
(2017, 1, 1, 'cloud', 'n', '구름', NULL, NULL, 'A cloud covers the sun.', '구름이 해를 가린다.'),
(2017, 1, 2, 'teach', 'v', '가르치다', NULL, NULL, 'He teaches English.', '그는 영어를 가르친다.'),
(2017, 1, 3, 'warm', 'a', '따뜻한', NULL, NULL, 'It is warm today.', '오늘은 따뜻하다.'),
(2017, 2, 1, 'market', 'n', '시장', NULL, NULL, 'We went to the market.', '우리는 시장에 갔다.'),
(2017, 2, 2, 'build', 'v', '짓다', NULL, NULL, 'They build a house.', '그들은 집을 짓는다.'),
(2017, 2, 3, 'early', 'ad', '일찍', 'a', '이른', 'I get up early.', '나는 일찍 일어난다.'),
(2017, 3, 1, 'music', 'n', '음악', NULL, NULL, 'I like music.', '나는 음악을 좋아한다.'),
(2017, 3, 2, 'smile', 'v', '웃다', 'n', '미소', 'She smiles at me.', '그녀는 나에게 미소 짓는다.'),
(2017, 3, 3, 'heavy', 'a', '무거운', NULL, NULL, 'This bag is heavy.', '이 가방은 무겁다.');
