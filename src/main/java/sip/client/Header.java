package sip.client;

import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Shared constants for implementing classes. Codes are plain ints, so user types, client types,
 * statuses and mic states reuse the same numbers (DEF_USER, UNKNOWN, ONLINE and MIC_ON are all 0).
 * A value's meaning comes from the field holding it.
 */
public interface Header {
    //Заголовок окна загрузки
    String ENTER = "...выполняется вход...";
    //Сообщения сигнализации несоединения с БД
    String ALARM = "Авария!";
    String ALARM_MSG = " не в сети!";
    String ALARM_NORM_MSG = " в сети!";
    //Сообщения подсказки по вкл/выкл микрофона
    String MIC_ON_STR = "Микрофон включен";
    String MIC_OFF_STR = "Микрофон выключен";
    //Часовой пояс для преобразования времени в unixtime, местный пояс для SQL-БД
    String SQL_TZ = "GMT+3";
    //Директория для записи разговоров
    String RECORDING = "recordings";
    //Директория для редактирования конфигурационных файлов
    String EDITING = "settings";
    String ALARMING = "control";
    //Имя пользователя для доступа по SSHv2
    String SSH_USER_NAME = "tordelio";
    //Путь для сохранения конфигурационных файлов
    String SSH_SAVE_PATH = "/etc/tordelio/directory/default";
    //Заголовок окна выбора каталога
    String ChooserTitle = "Выберите каталог";
    String RESULT_SUCCES = "Все прекрасно";
    String RESULT_INVALID_PARAMS = "Неверно заданные параметры";
    String RESULT_INVALID_STATE = "Неверное состояние";
    String RESULT_UNKNOWN_FAILURE = "Неизвестная ошибка";
    String RESULT_IO_FAILURE = "Ошибка ввода/вывода";
    String RESULT_NETWORK_FAILURE = "Ошибка сети";
    //Сообщения из функционального блока сигнализации
    String CONNECTION_OK_MSG = "Соединение с сервером восстановлено!";
    String CONNECTION_FAIL_MSG = "Сервер не доступен!";

    
    String DISP_MSG = "В диспечерскую вошел<br>";
    String CONF_NAME = "Конференция";
    String DEF_CONF_NAME = "Диспетчерская";
    //Константы-объекты для работы с приложением
    Group NO_GROUP = new Group("Без группы");
    Conference DEF_CONF = new Conference("Диспетчерская");
    //Пароль по умолчанию
    String DEF_PASS = "CHANGE_ME";
    //Шрифт для окна отладки
    Font DEF_LOG_FONT = new Font("Monospaced", Font.PLAIN, 11);
    //Шрифт по умолчанию
    Font DEF_FONT = new Font("Tahoma", Font.PLAIN, 11);
    //Шрифты для никнеймов в конфе
    Font DEF_FAT_FONT = new Font("Tahoma", Font.BOLD, 17);
    Font DEF_FAT_FONT2 = new Font("Tahoma", Font.BOLD, 15);
    //Полужирный шрифт по умолчанию
    Font DEF_BOLD_FONT = new Font("Tahoma", Font.BOLD, 11);
    //Константы приложения
    String PROGRAM_NAME = "MC04-Dispatcher";
    String COMPANY_NAME = "Example Company";
    String PROGRAM_VERSION = "2.1.223b";
    String URL_ADDR = "<html><a href=\'http://vendor.example/\'>vendor.example</a></html>";
    //Путь к папке с записями TORDELIO
    String RECORD_PATH = "/var/lib/tordelio/recordings";
    //RegEx формат для выделения из строки SIP адреса
    String SOFIA_PATTERN = "sofia/.+/([^@]+)(@.*)?$";
    /**
     * Group 1 is the text before '@' with no '/', e.g. "1001@host" gives "1001".
     */
    String URI_PATTERN = "([^@/]+)(@.*)?$";
    /**
     * Same layout as the "yyyy-MM-dd HH:mm:ss" format parsed in Record. Fields are range-checked
     * one by one, so day 31 passes in any month.
     */
    String DATETIME_PATTERN = "^((\\d{4})(-)([0][1-9]|[1][0-2])(-)([0-2][0-9]|3[0-1]))(\\s)(([2][0-3]|[0-1][0-9])(:)([0-5][0-9])(:)([0-5][0-9]))$";
    /**
     * Needs a non-empty part before '@' and an IPv4 host with octets 0-255 and no leading zeros.
     */
    String ADD_URI_PATTERN = "^(.*)@(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
    String CONF_PATTERN = "^Conference\\s{1}(.*)?";
    /**
     * Unlike ADD_URI_PATTERN, this accepts leading zeros such as "010".
     */
    String IP_PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    String LOGIN_PATTERN = "[A-Za-z0-9_]{1,31}";
    /**
     * A plus sign and exactly 11 digits, e.g. "+71234567890".
     */
    String PHONE_PATTERN = "[+]{1}\\d{11}";
    String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    String DIGIT_PATTERN = "^[0-9]+$";
    //Константы для типов пользователей
    int MAIN = -1;
    int DEF_USER = 0;
    int DISPATCHER = 1;
    int TECHNICIAN = 2;
    String DEF_USER_STR	= "default";
    String DISPATCHER_STR = "dispatcher";
    String TECHNICIAN_STR = "technician";
    //Константы для типов клиентов и статусов пользователей
    int UNKNOWN = 0;
    int PHONE = 1;
    int PROGRAM = 2;
    int SIZE = PROGRAM + 9;
    /**
     * User.online treats every status except OFFLINE as online, CONNECTION included.
     */
    int ONLINE = 0;
    String USER_ONLINE = "ONLINE";
    int OFFLINE = 1;
    String USER_OFFLINE = "OFFLINE";
    int CONNECTION = 2;
    String USER_CONNECTION = "Соединение...";
    int ON_PHONE = 3;
    String USER_ONPHONE = "ON PHONE";
    int TALKING = 4;
    String USER_TALKING = "TALKING";
    int INCOMING = 5;
    int OUTCOMING = 6;
    int NO_DATA = 7;
    //Константы для состояния микрофона
    int MIC_ON = 0;
    int MIC_OFF = 1;
    //Пути к медиафайлам
    String SOUND_PATH = "/media/sound/";
    String MEDIA_PATH = "resources/media/local/ua/";
    String ICON_PATH = "/media/";
    String BIG_ICON_PATH = ICON_PATH + "big icons/";
    /**
     * If a file is missing, getResource returns null and the ImageIcon constructor throws, which
     * fails initialization of Header.
     */
    ImageIcon USER_ICON = new ImageIcon(Header.class.getResource(ICON_PATH + "def_user.png"));
    ImageIcon DISPATCHER_ICON = new ImageIcon(Header.class.getResource(ICON_PATH + "dispatcher.png"));
    ImageIcon TECHNICIAN_ICON = new ImageIcon(Header.class.getResource(ICON_PATH + "technician.png"));
    ImageIcon HEAD_ICON = new ImageIcon(Header.class.getResource(ICON_PATH + "head.png"));
    //Кнопки
    int RET_CANCEL = 0;
    int RET_OK = 1;
}
