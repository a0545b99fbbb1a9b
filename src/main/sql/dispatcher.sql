-- База данных записей переговоров диспетчерского пульта MC04-Dispatcher
CREATE DATABASE IF NOT EXISTS dispatcher CHARACTER SET utf8mb4;
USE dispatcher;

-- Конференции (CDR FreeSWITCH mod_conference в поле xml)
CREATE TABLE IF NOT EXISTS cdr (
    id INT AUTO_INCREMENT PRIMARY KEY,
    conference VARCHAR(255) NOT NULL,
    has_record TINYINT NOT NULL DEFAULT 0,
    starttime DATETIME NOT NULL,
    endtime DATETIME NOT NULL,
    xml MEDIUMTEXT NOT NULL DEFAULT '',
    KEY (starttime)
);

-- Записи разговоров один на один
CREATE TABLE IF NOT EXISTS recordings (
    id INT AUTO_INCREMENT PRIMARY KEY,
    filename VARCHAR(255) NOT NULL,
    starttime DATETIME NOT NULL,
    endtime DATETIME NOT NULL,
    caller VARCHAR(64) NOT NULL,
    callee VARCHAR(64) NOT NULL,
    KEY (starttime)
);
