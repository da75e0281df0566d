#!/bin/sh
# Builds the bundled story database src/main/assets/stories.db (needs sqlite3 and openssl).
# Chapter 3 of story 1 is stored encoded: AES/ECB/PKCS5 of its HTML, keyed by library row 1.
set -e
cd "$(dirname "$0")/.."
db=src/main/assets/stories.db
key=3c1f9a0b7d2e4856a1c3e5f708192a3b
rm -f "$db"
enc=$(printf '%s' '<p>Cánh thư cuối cùng Lan gửi đi không có địa chỉ người nhận.</p><p>Cô viết: <b>"Nếu mùa hoa gạo năm sau anh về, hãy đứng ở bến sông."</b><br/>Rồi cô thả nó theo dòng nước đỏ hoa.</p>' \
  | openssl enc -aes-128-ecb -K "$key" | od -An -v -tx1 | tr -d ' \n')
sqlite3 "$db" <<SQL
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE story (id INTEGER PRIMARY KEY, title TEXT);
CREATE TABLE chapter (id INTEGER PRIMARY KEY, storyid INTEGER, title TEXT, content TEXT, s_data BLOB, s_encode INTEGER DEFAULT 0);
CREATE TABLE library (l_id INTEGER PRIMARY KEY, l_data BLOB);
INSERT INTO library VALUES (1, X'$key');
INSERT INTO story VALUES (1, 'Mùa hoa gạo'), (2, 'Bến đò cuối sông'), (3, 'Lá thư không gửi');
INSERT INTO chapter (id, storyid, title, content, s_data, s_encode) VALUES
(1, 1, 'Chương 1: Cây gạo đầu làng', '<p>Lan lớn lên dưới gốc cây gạo đầu làng.</p><p>Mỗi tháng ba, hoa rụng đỏ cả con đường đất.<br/>Bà nội bảo: <b>hoa gạo nở là mùa của người đi xa trở về.</b></p>', NULL, 0),
(2, 1, 'Chương 2: Người lạ trên đê', '<p>Chiều ấy có một chàng trai lạ dắt xe đạp qua đê.</p><p>Anh hỏi đường ra bến đò, rồi đứng nhìn cây gạo rất lâu.</p>', NULL, 0),
(3, 1, 'Chương 3: Cánh thư', '', X'$enc', 1),
(4, 2, 'Chương 1: Chuyến đò sớm', '<p>Ông lái đò già chỉ chở khách vào lúc sương còn dày.</p><p>Ông nói mặt sông buổi sớm <b>hiền như một lời hứa</b>.</p>', NULL, 0),
(5, 2, 'Chương 2: Cô giáo mới', '<p>Cô giáo mới về trường làng mang theo một va li sách.</p><p>Ngày nào cô cũng qua đò, ngày nào cũng trả tiền bằng một câu chuyện.</p>', NULL, 0),
(6, 2, 'Chương 3: Mùa nước lớn', '<p>Nước lên, đò nghỉ.<br/>Cả làng ngồi bên hiên nghe cô kể nốt câu chuyện dang dở.</p>', NULL, 0),
(7, 3, 'Chương 1: Hộp thiếc cũ', '<p>Dọn nhà, Minh tìm thấy một hộp thiếc đựng đầy thư chưa dán tem.</p>', NULL, 0),
(8, 3, 'Chương 2: Nét chữ của mẹ', '<p>Tất cả đều viết cho cùng một người, ký cùng một cái tên: <b>Hạnh</b>.</p>', NULL, 0),
(9, 3, 'Chương 3: Địa chỉ cũ', '<p>Minh lần theo địa chỉ trên phong bì, đến một con hẻm nhỏ đã đổi tên.</p>', NULL, 0),
(10, 3, 'Chương 4: Người nhận', '<p>Người phụ nữ mở cửa đọc lá thư đầu tiên rồi bật khóc.</p><p>Bà nói bà đã chờ nó <b>ba mươi năm</b>.</p>', NULL, 0);
SQL
