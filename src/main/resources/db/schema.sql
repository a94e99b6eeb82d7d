-- PostgreSQL schema of the Security database: the tables and sequences of the Hibernate entities
-- (names as their annotations give them), the config store tables with the stored functions that
-- ConfigSpaceStoredProcBase calls (through DAOConfigMSSQL's call strings), the billing report
-- function of the "Billing" DAO, and DB_VERSION.
--
-- Every statement may run again on an existing schema: the host Spring context
-- (applicationContext.xml) runs this script on every start. It can also be run by hand:
--   psql -h 127.0.0.1 -U postgres -d security -v ON_ERROR_STOP=1 -f src/main/resources/db/schema.sql
-- Tables that already exist are left as they are; drop.sql removes everything.
--
-- Identifiers are unquoted, so PostgreSQL folds them to lower case, as it does in the SQL that
-- Hibernate issues. Hibernate draws ids from the sequences in blocks (seqhilo), so the sequences
-- increment by 1. Columns mapped insertable=false get DEFAULT CURRENT_TIMESTAMP. @Lob columns are
-- large objects (oid): Hibernate's PostgreSQL dialect binds them as JDBC Blob and Clob.
-- Function bodies are single-quoted (no dollar quoting), so the script splits on ';' alone.

-- Every start runs this script; a second one running at the same time (another process) waits
-- here, since PostgreSQL refuses to replace a function that another session is replacing. The lock
-- goes with the connection, also when a statement fails.
SELECT pg_advisory_lock(2061584302);

-- ---------------------------------------------------------------- sequences
CREATE SEQUENCE IF NOT EXISTS ACSPUSERACCOUNT_SEQ;
CREATE SEQUENCE IF NOT EXISTS CALLERCREDENTIALS_SEQ;
CREATE SEQUENCE IF NOT EXISTS contactsid;
CREATE SEQUENCE IF NOT EXISTS DEVICEID;
CREATE SEQUENCE IF NOT EXISTS EFN_META_SEQ;
CREATE SEQUENCE IF NOT EXISTS GROUPID;
CREATE SEQUENCE IF NOT EXISTS MSG_CODE_KEY_DEFAULT_ID;
CREATE SEQUENCE IF NOT EXISTS MSG_CODE_KEY_ID;
CREATE SEQUENCE IF NOT EXISTS ORGID;
CREATE SEQUENCE IF NOT EXISTS RSASESSION_SEQ;
CREATE SEQUENCE IF NOT EXISTS TRANSACTIONS_SEQ;
CREATE SEQUENCE IF NOT EXISTS USERHISTORYID;
CREATE SEQUENCE IF NOT EXISTS USERID;

-- ---------------------------------------------------------------- orgs, groups, users
CREATE TABLE IF NOT EXISTS ORGS (
    ORG_ID       INTEGER NOT NULL PRIMARY KEY,
    PARENT_ID    INTEGER REFERENCES ORGS (ORG_ID),
    ORG_NAME     VARCHAR NOT NULL UNIQUE,
    ORG_DESCR    VARCHAR,
    lastmodified TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    DELETE_FLAG  TIMESTAMP,
    SITEID       VARCHAR
);

CREATE TABLE IF NOT EXISTS GROUPS (
    GROUP_ID     INTEGER NOT NULL PRIMARY KEY,
    GROUP_NAME   VARCHAR NOT NULL,
    ORG_ID       INTEGER NOT NULL REFERENCES ORGS (ORG_ID),
    GROUP_DESCR  VARCHAR,
    PARENT_ID    INTEGER REFERENCES GROUPS (GROUP_ID),
    lastmodified TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    DELETE_FLAG  TIMESTAMP,
    SITEID       VARCHAR,
    UNIQUE (GROUP_NAME, ORG_ID)
);

CREATE TABLE IF NOT EXISTS USERS (
    ID                    INTEGER NOT NULL PRIMARY KEY,
    USERNAME              VARCHAR NOT NULL,
    ORG_ID                INTEGER REFERENCES ORGS (ORG_ID),
    GROUP_ID              INTEGER REFERENCES GROUPS (GROUP_ID),
    BINDING_COUNT         INTEGER,
    CREATED               TIMESTAMP,
    LASTMODIFIED          TIMESTAMP,
    RESET_OPEN_SESSIONS   TIMESTAMP,
    LAST_ACCESSED_WEB     TIMESTAMP,
    LAST_ACCESSED_MOBILE  TIMESTAMP,
    LAST_ACCESSED_IVR     TIMESTAMP,
    LAST_ACCESSED_ATM     TIMESTAMP,
    LAST_ACCESSED_TRXSIGN TIMESTAMP,
    PASSWORD              VARCHAR,
    EMAIL                 VARCHAR,
    PHONE                 VARCHAR,
    QUESTION              VARCHAR,
    ANSWER                VARCHAR,
    STATUS                VARCHAR,
    BINDINGS_HINT         VARCHAR,
    MOBILITY_SCORE        VARCHAR,
    RISK_SCORE            VARCHAR,
    USERS_INFO1           VARCHAR,
    USERS_INFO2           VARCHAR,
    LOCALE                VARCHAR,
    USERTYPE              VARCHAR,
    UNIQUE (ORG_ID, USERNAME)
);

CREATE TABLE IF NOT EXISTS USERCHANGEHISTORY (
    UHID         INTEGER NOT NULL PRIMARY KEY,
    USERID       INTEGER,
    DEVICEID     INTEGER,
    CHANGEDATE   TIMESTAMP,
    CHANGETYPE   VARCHAR,
    CHANGEDATA   VARCHAR,
    LASTMODIFIED TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    DELETE_FLAG  TIMESTAMP,
    SITEID       VARCHAR
);
CREATE INDEX IF NOT EXISTS USERCHANGEHISTORY_USERID ON USERCHANGEHISTORY (USERID);

CREATE TABLE IF NOT EXISTS CALLERCREDENTIALS (
    CALLERID         INTEGER NOT NULL PRIMARY KEY,
    CALLERNAME       VARCHAR,
    CALLERCREDENTIAL VARCHAR,
    SALT_VALUE       VARCHAR,
    LASTMODIFIED     TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    DELETE_FLAG      TIMESTAMP,
    SITEID           VARCHAR,
    ORG_NAME         VARCHAR
);

CREATE TABLE IF NOT EXISTS CONTACTS (
    CONTACT_ID      INTEGER NOT NULL PRIMARY KEY,
    USERID          INTEGER REFERENCES USERS (ID),
    CHANNEL_ID      INTEGER,
    CHANNEL_LABEL   VARCHAR,
    CHANNEL_ADDRESS VARCHAR,
    RISK_SCORE      INTEGER,
    IS_DEFAULT      VARCHAR,
    status          INTEGER,
    source          VARCHAR,
    lastChanged     TIMESTAMP,
    lastModified    TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    DELETE_FLAG     TIMESTAMP,
    SITEID          VARCHAR
);
CREATE INDEX IF NOT EXISTS CONTACTS_USERID ON CONTACTS (USERID);

-- ---------------------------------------------------------------- devices and bindings
CREATE TABLE IF NOT EXISTS DESKTOPS (
    pmid               NUMERIC(19) NOT NULL PRIMARY KEY,
    browser            VARCHAR(4000),
    IP_ADDRESS         VARCHAR(50),
    created            TIMESTAMP,
    CREATED_BY         VARCHAR(151),
    MOBILITY_SCORE     VARCHAR,
    RISK_SCORE         VARCHAR,
    IP_HISTORY         VARCHAR,
    fingerprint        VARCHAR,
    FINGERPRINT_HASH   VARCHAR,
    client_Ids         VARCHAR,
    desktops_Info1     VARCHAR,
    desktops_Info2     VARCHAR,
    bindings_Count     INTEGER DEFAULT 0,
    generation         INTEGER DEFAULT 0,
    currentdevicetoken VARCHAR,
    confidencefactor   REAL DEFAULT 0,
    createdbyuserid    INTEGER DEFAULT 0,
    lastusedbyuserid   INTEGER DEFAULT 0,
    lastipaddress      VARCHAR,
    lastaccessed       TIMESTAMP,
    lastbrowser        VARCHAR,
    lastfingerprint    VARCHAR,
    lastmodified       TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    DELETE_FLAG        TIMESTAMP,
    SIM_ID             VARCHAR,
    OTHER_ID           VARCHAR,
    HARDWARE_ID        VARCHAR,
    PHONE_NUMBER       VARCHAR,
    DEVICE_TYPE        VARCHAR
);
-- DesktopsHibernate reads the five DEFAULT 0 columns into primitives; rows written by other means
-- (old records, the ones DeviceMigrator is for) get 0. A table of an earlier schema gets the
-- defaults once (ALTER TABLE locks the table, so it does not run on every start).
DO '
BEGIN
    IF EXISTS (SELECT 1 FROM information_schema.columns
                WHERE table_name = ''desktops'' AND column_name = ''generation'' AND column_default IS NULL) THEN
        ALTER TABLE DESKTOPS ALTER COLUMN bindings_Count SET DEFAULT 0;
        ALTER TABLE DESKTOPS ALTER COLUMN generation SET DEFAULT 0;
        ALTER TABLE DESKTOPS ALTER COLUMN confidencefactor SET DEFAULT 0;
        ALTER TABLE DESKTOPS ALTER COLUMN createdbyuserid SET DEFAULT 0;
        ALTER TABLE DESKTOPS ALTER COLUMN lastusedbyuserid SET DEFAULT 0;
    END IF;
END
';

CREATE TABLE IF NOT EXISTS BINDINGS (
    PMID           NUMERIC(19) NOT NULL REFERENCES DESKTOPS (pmid),
    USERID         INTEGER NOT NULL REFERENCES USERS (ID),
    DT_TYPE        VARCHAR,
    DURATION       INTEGER,
    CR_DATE        TIMESTAMP,
    LAST_USED      TIMESTAMP,
    BINDINGS_INFO1 VARCHAR,
    BINDINGS_INFO2 VARCHAR,
    lastmodified   TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    DESCRIPTION    VARCHAR,
    DELETE_FLAG    TIMESTAMP,
    siteid         VARCHAR,
    PRIMARY KEY (PMID, USERID)
);
CREATE INDEX IF NOT EXISTS BINDINGS_USERID ON BINDINGS (USERID);

-- ---------------------------------------------------------------- credentials (ACSP accounts)
CREATE TABLE IF NOT EXISTS ACSPUSERACCOUNT (
    acspId                 INTEGER NOT NULL PRIMARY KEY,
    acspName               VARCHAR,
    USERID                 INTEGER REFERENCES USERS (ID),
    status                 VARCHAR,
    counts                 VARCHAR,
    createDate             TIMESTAMP,
    lastUpdateDate         TIMESTAMP,
    LAST_UPDATED_TRY_COUNT TIMESTAMP,
    lastModified           TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    DELETE_FLAG            TIMESTAMP,
    siteId                 VARCHAR,
    STRING_DATA            OID,
    BINARY_DATA            OID
);
CREATE INDEX IF NOT EXISTS ACSPUSERACCOUNT_USERID ON ACSPUSERACCOUNT (USERID);

-- ---------------------------------------------------------------- sessions and transactions
CREATE TABLE IF NOT EXISTS RSASESSION (
    id                    INTEGER NOT NULL PRIMARY KEY,
    DEVICEID              NUMERIC(19) REFERENCES DESKTOPS (pmid),
    USERID                INTEGER REFERENCES USERS (ID),
    sessionId             VARCHAR NOT NULL UNIQUE,
    clientSessionId       VARCHAR,
    AUTHCREDS             VARCHAR,
    REQUIREDCREDS         VARCHAR,
    sessionOwner          VARCHAR,
    inUse                 VARCHAR(1),
    UPDATE_CRE            VARCHAR(1),
    POLICY_ACTION_OUTCOME VARCHAR,
    ADDITIONALINFO        VARCHAR,
    mockChallengeFailures INTEGER NOT NULL,
    CREATEDATE            TIMESTAMP,
    lastModifiedDate      TIMESTAMP,
    DELETED               VARCHAR,
    EXPIRATION            TIMESTAMP,
    EVENT_NOTIFICATION    VARCHAR
);
CREATE INDEX IF NOT EXISTS RSASESSION_USERID ON RSASESSION (USERID);

CREATE TABLE IF NOT EXISTS TRANSACTIONS (
    ID               INTEGER NOT NULL PRIMARY KEY,
    SESSIONID        INTEGER NOT NULL REFERENCES RSASESSION (id),
    TRANSACTIONID    VARCHAR NOT NULL,
    INUSE            VARCHAR(1),
    CREATEDATE       TIMESTAMP,
    LASTMODIFIEDDATE TIMESTAMP,
    EXPIRATION       TIMESTAMP
);
CREATE INDEX IF NOT EXISTS TRANSACTIONS_SESSIONID ON TRANSACTIONS (SESSIONID);

CREATE TABLE IF NOT EXISTS SESSIONACSP (
    id                 VARCHAR NOT NULL PRIMARY KEY,
    ACSP_ACCOUNT_ID    INTEGER,
    SESSION_ID         VARCHAR,
    ADDITIONAL_INFO    VARCHAR,
    CHALLENGE_COUNT    INTEGER,
    SESSION_EXPIRATION TIMESTAMP NOT NULL
);
CREATE INDEX IF NOT EXISTS SESSIONACSP_SESSION_ID ON SESSIONACSP (SESSION_ID);

-- ---------------------------------------------------------------- key seeds
CREATE TABLE IF NOT EXISTS MSG_CODE_KEYS (
    id           INTEGER NOT NULL PRIMARY KEY,
    SHORTNAME    VARCHAR(2),
    LONGNAME     VARCHAR(80),
    SEED         VARCHAR(66),
    CREATED      TIMESTAMP,
    INIT_VECTOR  VARCHAR(64),
    TYPE         CHAR(1),
    DELETE_FLAG  TIMESTAMP,
    SITEID       VARCHAR(10),
    LASTMODIFIED TIMESTAMP
);

CREATE TABLE IF NOT EXISTS MSG_CODE_KEY_DEFAULT (
    id              INTEGER NOT NULL PRIMARY KEY,
    MSG_CODE_KEY_ID INTEGER NOT NULL REFERENCES MSG_CODE_KEYS (id),
    EXPIRATION_HINT DATE,
    LASTMODIFIED    TIMESTAMP,
    DELETE_FLAG     TIMESTAMP,
    SITEID          VARCHAR(10),
    KEY_CATEGORY    VARCHAR(10)
);

-- ---------------------------------------------------------------- notifications and billing
CREATE TABLE IF NOT EXISTS NOTIFICATION (
    ID             VARCHAR NOT NULL PRIMARY KEY,
    STATUS         INTEGER,
    REASON_CODE    INTEGER,
    USER_ID        INTEGER,
    PARAMETER      VARCHAR,
    SESSION_ID     VARCHAR,
    TRANSACTION_ID VARCHAR,
    EXPIRATION     TIMESTAMP
);

CREATE TABLE IF NOT EXISTS EVENT_NOTIFICATION (
    NOTIFICATION_ID     VARCHAR(32) NOT NULL PRIMARY KEY,
    EVENT_ID            VARCHAR NOT NULL,
    NOTIFICATION_REASON VARCHAR,
    NOTIFICATION_QUEUE  VARCHAR,
    NOTIFICATION_DATE   TIMESTAMP,
    SHORT_DATE          VARCHAR
);

CREATE TABLE IF NOT EXISTS BILLING_TRANSACTIONS (
    ID                    VARCHAR NOT NULL PRIMARY KEY,
    TRANSACTION_ID        VARCHAR,
    SYS_CREATION_DATE     TIMESTAMP,
    SYS_UPDATE_DATE       TIMESTAMP,
    TYPE                  VARCHAR,
    ACSP_TYPE             VARCHAR,
    CONTACT_INFO          VARCHAR,
    HASHED_CONTACT_INFO   VARCHAR,
    CALL_STATUS           VARCHAR,
    CHANNEL_STATUS        VARCHAR,
    CHANNEL_STATUS_REASON VARCHAR,
    GROUP_NAME            VARCHAR,
    ORG_NAME              VARCHAR
);
CREATE INDEX IF NOT EXISTS BILLING_TRANSACTIONS_TRANSACTION_ID ON BILLING_TRANSACTIONS (TRANSACTION_ID);

-- ---------------------------------------------------------------- eFraud network copy
CREATE TABLE IF NOT EXISTS EFN (
    DATA_TYPE         VARCHAR NOT NULL,
    DATA_VALUE        VARCHAR NOT NULL,
    LOCAL_VERSION     INTEGER NOT NULL,
    CREATION_DATE     TIMESTAMP,
    EXPIRY_DATE       TIMESTAMP,
    LOCAL_UPDATE_DATE TIMESTAMP,
    RISK_SCORE        INTEGER,
    PRIMARY KEY (DATA_TYPE, DATA_VALUE, LOCAL_VERSION)
);

CREATE TABLE IF NOT EXISTS EFN_LOCAL_METADATA (
    ID                 INTEGER NOT NULL PRIMARY KEY,
    LOCAL_VERSION      INTEGER NOT NULL,
    UPDATE_STATUS      VARCHAR(1),
    PUSHED_ROWS_NUMBER INTEGER,
    PULLED_ROWS_NUMBER INTEGER,
    LOCAL_UPDATE_DATE  TIMESTAMP,
    DATA_TYPE          VARCHAR
);

-- ---------------------------------------------------------------- event log (read by the named query GetNewNotification)
CREATE TABLE IF NOT EXISTS EVENT_LOG (
    EVENT_ID                      VARCHAR(32) NOT NULL PRIMARY KEY,
    ACCEPT_LANGUAGE               VARCHAR,
    ACCT_OPEN_DATE                TIMESTAMP,
    ADDRESS_CHANGE_DATE           TIMESTAMP,
    AMOUNT_CURRENCY               VARCHAR,
    AMOUNT_ORIGINAL               NUMERIC(19),
    AMOUNT_USD                    NUMERIC(19),
    ATM_CITY                      VARCHAR,
    ATM_COUNTRY                   VARCHAR,
    ATM_GROUNDSPEED               NUMERIC(19),
    ATM_ID                        VARCHAR,
    ATM_LANG_FREQ_PROP_1M         BIGINT,
    ATM_LANG_FREQ_PROP_3M         BIGINT,
    ATM_LANG_NUM_HITS_1M          BIGINT,
    ATM_LANG_NUM_HITS_3M          BIGINT,
    ATM_LANGUAGE                  VARCHAR,
    ATM_LATITUDE                  BIGINT,
    ATM_LOC                       VARCHAR,
    ATM_LOC_FREQ_PROP_1M          BIGINT,
    ATM_LOC_FREQ_PROP_3M          BIGINT,
    ATM_LOC_NUM_HITS_1M           BIGINT,
    ATM_LOC_NUM_HITS_3M           BIGINT,
    ATM_LOCATION_TYPE             SMALLINT,
    ATM_LONGITUDE                 BIGINT,
    ATM_NUM_FAILED_LOGINS         BIGINT,
    ATM_OTHER_OWNER               VARCHAR,
    ATM_STATE                     VARCHAR,
    ATM_ZIP                       VARCHAR,
    BROWSER_LANGUAGE              VARCHAR,
    BROWSER_PAGE_ID_KEY           VARCHAR,
    BROWSER_PLUGINS_HASH          VARCHAR,
    BROWSER_TYPE                  VARCHAR,
    BROWSER_VERSION               VARCHAR,
    CALC_USER_RISK_SCORE          VARCHAR,
    CC_ISSUE_AGE                  INTEGER,
    CC_LIMIT                      BIGINT,
    CC_LIMIT_CURRENCY             VARCHAR,
    CC_PASSW_CHANGE_DATE          TIMESTAMP,
    CDF_S_1                       VARCHAR,
    CDF_S_10                      VARCHAR,
    CDF_S_11                      VARCHAR,
    CDF_S_12                      VARCHAR,
    CDF_S_13                      VARCHAR,
    CDF_S_14                      VARCHAR,
    CDF_S_15                      VARCHAR,
    CDF_S_16                      VARCHAR,
    CDF_S_17                      VARCHAR,
    CDF_S_18                      VARCHAR,
    CDF_S_19                      VARCHAR,
    CDF_S_2                       VARCHAR,
    CDF_S_20                      VARCHAR,
    CDF_S_21                      VARCHAR,
    CDF_S_22                      VARCHAR,
    CDF_S_23                      VARCHAR,
    CDF_S_24                      VARCHAR,
    CDF_S_25                      VARCHAR,
    CDF_S_26                      VARCHAR,
    CDF_S_27                      VARCHAR,
    CDF_S_28                      VARCHAR,
    CDF_S_29                      VARCHAR,
    CDF_S_3                       VARCHAR,
    CDF_S_30                      VARCHAR,
    CDF_S_31                      VARCHAR,
    CDF_S_32                      VARCHAR,
    CDF_S_33                      VARCHAR,
    CDF_S_34                      VARCHAR,
    CDF_S_35                      VARCHAR,
    CDF_S_36                      VARCHAR,
    CDF_S_37                      VARCHAR,
    CDF_S_38                      VARCHAR,
    CDF_S_39                      VARCHAR,
    CDF_S_4                       VARCHAR,
    CDF_S_40                      VARCHAR,
    CDF_S_5                       VARCHAR,
    CDF_S_6                       VARCHAR,
    CDF_S_7                       VARCHAR,
    CDF_S_8                       VARCHAR,
    CDF_S_9                       VARCHAR,
    CHALLENGE_AUTH_LEVEL          BIGINT,
    CHALLENGE_AUTH_METHOD         VARCHAR,
    CHALLENGE_FAILED_REASON       VARCHAR,
    CHALLENGE_FALLBACK_METHOD     VARCHAR,
    CHALLENGE_SUCCESSFUL          CHAR(1),
    CHANNEL_INDICATOR             VARCHAR,
    CHANNEL_INDICATOR_DESC        VARCHAR,
    CLIENT_CHANNEL_INDICATOR      VARCHAR,
    CLIENT_COOKIE                 VARCHAR,
    CLIENT_TRX_ID                 VARCHAR,
    COOKIE                        VARCHAR,
    COOKIE_AGE                    BIGINT,
    CUSTOM_MARK                   CHAR(1),
    DATA_I_1                      BIGINT,
    DATA_I_10                     BIGINT,
    DATA_I_100                    BIGINT,
    DATA_I_101                    BIGINT,
    DATA_I_102                    BIGINT,
    DATA_I_103                    BIGINT,
    DATA_I_104                    BIGINT,
    DATA_I_105                    BIGINT,
    DATA_I_106                    BIGINT,
    DATA_I_107                    BIGINT,
    DATA_I_108                    BIGINT,
    DATA_I_109                    BIGINT,
    DATA_I_11                     BIGINT,
    DATA_I_110                    BIGINT,
    DATA_I_111                    BIGINT,
    DATA_I_112                    BIGINT,
    DATA_I_113                    BIGINT,
    DATA_I_114                    BIGINT,
    DATA_I_115                    BIGINT,
    DATA_I_116                    BIGINT,
    DATA_I_117                    BIGINT,
    DATA_I_118                    BIGINT,
    DATA_I_119                    BIGINT,
    DATA_I_12                     BIGINT,
    DATA_I_120                    BIGINT,
    DATA_I_121                    BIGINT,
    DATA_I_122                    BIGINT,
    DATA_I_123                    BIGINT,
    DATA_I_124                    BIGINT,
    DATA_I_125                    BIGINT,
    DATA_I_129                    BIGINT,
    DATA_I_13                     BIGINT,
    DATA_I_130                    BIGINT,
    DATA_I_131                    BIGINT,
    DATA_I_132                    BIGINT,
    DATA_I_133                    BIGINT,
    DATA_I_134                    BIGINT,
    DATA_I_139                    BIGINT,
    DATA_I_14                     BIGINT,
    DATA_I_140                    BIGINT,
    DATA_I_141                    BIGINT,
    DATA_I_142                    BIGINT,
    DATA_I_143                    BIGINT,
    DATA_I_144                    BIGINT,
    DATA_I_145                    BIGINT,
    DATA_I_146                    BIGINT,
    DATA_I_147                    BIGINT,
    DATA_I_148                    BIGINT,
    DATA_I_149                    BIGINT,
    DATA_I_15                     BIGINT,
    DATA_I_150                    BIGINT,
    DATA_I_151                    BIGINT,
    DATA_I_152                    BIGINT,
    DATA_I_153                    BIGINT,
    DATA_I_154                    BIGINT,
    DATA_I_155                    BIGINT,
    DATA_I_156                    BIGINT,
    DATA_I_157                    BIGINT,
    DATA_I_158                    BIGINT,
    DATA_I_159                    BIGINT,
    DATA_I_16                     BIGINT,
    DATA_I_160                    BIGINT,
    DATA_I_161                    BIGINT,
    DATA_I_162                    BIGINT,
    DATA_I_163                    BIGINT,
    DATA_I_164                    BIGINT,
    DATA_I_165                    BIGINT,
    DATA_I_166                    BIGINT,
    DATA_I_167                    BIGINT,
    DATA_I_168                    BIGINT,
    DATA_I_169                    BIGINT,
    DATA_I_17                     BIGINT,
    DATA_I_170                    BIGINT,
    DATA_I_172                    BIGINT,
    DATA_I_173                    BIGINT,
    DATA_I_174                    BIGINT,
    DATA_I_175                    BIGINT,
    DATA_I_176                    BIGINT,
    DATA_I_177                    BIGINT,
    DATA_I_178                    BIGINT,
    DATA_I_179                    BIGINT,
    DATA_I_18                     BIGINT,
    DATA_I_19                     BIGINT,
    DATA_I_2                      BIGINT,
    DATA_I_20                     BIGINT,
    DATA_I_21                     BIGINT,
    DATA_I_22                     BIGINT,
    DATA_I_23                     BIGINT,
    DATA_I_24                     BIGINT,
    DATA_I_25                     NUMERIC(19),
    DATA_I_26                     NUMERIC(19),
    DATA_I_27                     NUMERIC(19),
    DATA_I_28                     BIGINT,
    DATA_I_29                     BIGINT,
    DATA_I_3                      BIGINT,
    DATA_I_30                     BIGINT,
    DATA_I_31                     BIGINT,
    DATA_I_32                     BIGINT,
    DATA_I_33                     BIGINT,
    DATA_I_34                     BIGINT,
    DATA_I_35                     BIGINT,
    DATA_I_36                     BIGINT,
    DATA_I_37                     BIGINT,
    DATA_I_38                     BIGINT,
    DATA_I_39                     BIGINT,
    DATA_I_4                      BIGINT,
    DATA_I_40                     BIGINT,
    DATA_I_41                     BIGINT,
    DATA_I_42                     BIGINT,
    DATA_I_43                     BIGINT,
    DATA_I_44                     BIGINT,
    DATA_I_45                     BIGINT,
    DATA_I_46                     BIGINT,
    DATA_I_47                     BIGINT,
    DATA_I_48                     BIGINT,
    DATA_I_49                     BIGINT,
    DATA_I_5                      BIGINT,
    DATA_I_50                     BIGINT,
    DATA_I_51                     BIGINT,
    DATA_I_52                     BIGINT,
    DATA_I_53                     BIGINT,
    DATA_I_54                     BIGINT,
    DATA_I_55                     BIGINT,
    DATA_I_56                     BIGINT,
    DATA_I_57                     BIGINT,
    DATA_I_58                     BIGINT,
    DATA_I_59                     BIGINT,
    DATA_I_6                      BIGINT,
    DATA_I_60                     BIGINT,
    DATA_I_61                     BIGINT,
    DATA_I_62                     BIGINT,
    DATA_I_63                     BIGINT,
    DATA_I_64                     BIGINT,
    DATA_I_65                     BIGINT,
    DATA_I_66                     BIGINT,
    DATA_I_67                     BIGINT,
    DATA_I_68                     BIGINT,
    DATA_I_69                     BIGINT,
    DATA_I_7                      BIGINT,
    DATA_I_70                     BIGINT,
    DATA_I_71                     BIGINT,
    DATA_I_72                     NUMERIC(19),
    DATA_I_73                     NUMERIC(19),
    DATA_I_74                     NUMERIC(19),
    DATA_I_75                     BIGINT,
    DATA_I_76                     BIGINT,
    DATA_I_77                     BIGINT,
    DATA_I_78                     BIGINT,
    DATA_I_79                     BIGINT,
    DATA_I_8                      BIGINT,
    DATA_I_80                     BIGINT,
    DATA_I_81                     BIGINT,
    DATA_I_82                     BIGINT,
    DATA_I_83                     BIGINT,
    DATA_I_84                     BIGINT,
    DATA_I_85                     BIGINT,
    DATA_I_86                     BIGINT,
    DATA_I_87                     BIGINT,
    DATA_I_88                     BIGINT,
    DATA_I_89                     BIGINT,
    DATA_I_9                      BIGINT,
    DATA_I_90                     BIGINT,
    DATA_I_91                     BIGINT,
    DATA_I_92                     BIGINT,
    DATA_I_93                     BIGINT,
    DATA_I_94                     BIGINT,
    DATA_I_95                     BIGINT,
    DATA_I_96                     BIGINT,
    DATA_I_97                     BIGINT,
    DATA_I_98                     BIGINT,
    DATA_I_99                     BIGINT,
    DATA_S_1                      VARCHAR,
    DATA_S_10                     VARCHAR,
    DATA_S_100                    VARCHAR,
    DATA_S_101                    VARCHAR,
    DATA_S_102                    VARCHAR,
    DATA_S_103                    VARCHAR,
    DATA_S_104                    VARCHAR,
    DATA_S_105                    VARCHAR,
    DATA_S_106                    VARCHAR,
    DATA_S_107                    VARCHAR,
    DATA_S_108                    VARCHAR,
    DATA_S_109                    VARCHAR,
    DATA_S_11                     VARCHAR,
    DATA_S_110                    VARCHAR,
    DATA_S_111                    VARCHAR,
    DATA_S_112                    VARCHAR,
    DATA_S_113                    VARCHAR,
    DATA_S_114                    VARCHAR,
    DATA_S_12                     VARCHAR,
    DATA_S_13                     VARCHAR,
    DATA_S_14                     VARCHAR,
    DATA_S_15                     VARCHAR,
    DATA_S_16                     VARCHAR,
    DATA_S_17                     VARCHAR,
    DATA_S_18                     VARCHAR,
    DATA_S_19                     VARCHAR,
    DATA_S_2                      VARCHAR,
    DATA_S_20                     VARCHAR,
    DATA_S_21                     VARCHAR,
    DATA_S_22                     VARCHAR,
    DATA_S_23                     VARCHAR,
    DATA_S_24                     VARCHAR,
    DATA_S_28                     VARCHAR,
    DATA_S_29                     VARCHAR,
    DATA_S_3                      VARCHAR,
    DATA_S_30                     VARCHAR,
    DATA_S_31                     VARCHAR,
    DATA_S_32                     VARCHAR,
    DATA_S_33                     VARCHAR,
    DATA_S_34                     VARCHAR,
    DATA_S_35                     VARCHAR,
    DATA_S_37                     VARCHAR,
    DATA_S_38                     VARCHAR,
    DATA_S_39                     VARCHAR,
    DATA_S_4                      VARCHAR,
    DATA_S_40                     VARCHAR,
    DATA_S_41                     VARCHAR,
    DATA_S_42                     VARCHAR,
    DATA_S_43                     VARCHAR,
    DATA_S_44                     VARCHAR,
    DATA_S_45                     VARCHAR,
    DATA_S_46                     VARCHAR,
    DATA_S_47                     VARCHAR,
    DATA_S_48                     VARCHAR,
    DATA_S_49                     VARCHAR,
    DATA_S_5                      VARCHAR,
    DATA_S_54                     VARCHAR,
    DATA_S_56                     VARCHAR,
    DATA_S_59                     VARCHAR,
    DATA_S_6                      VARCHAR,
    DATA_S_60                     VARCHAR,
    DATA_S_61                     VARCHAR,
    DATA_S_62                     VARCHAR,
    DATA_S_63                     VARCHAR,
    DATA_S_64                     VARCHAR,
    DATA_S_65                     VARCHAR,
    DATA_S_66                     VARCHAR,
    DATA_S_67                     VARCHAR,
    DATA_S_68                     VARCHAR,
    DATA_S_69                     VARCHAR,
    DATA_S_7                      VARCHAR,
    DATA_S_70                     VARCHAR,
    DATA_S_71                     VARCHAR,
    DATA_S_72                     VARCHAR,
    DATA_S_73                     VARCHAR,
    DATA_S_74                     VARCHAR,
    DATA_S_76                     VARCHAR,
    DATA_S_77                     VARCHAR,
    DATA_S_78                     VARCHAR,
    DATA_S_79                     VARCHAR,
    DATA_S_8                      VARCHAR,
    DATA_S_80                     VARCHAR,
    DATA_S_81                     VARCHAR,
    DATA_S_82                     VARCHAR,
    DATA_S_83                     VARCHAR,
    DATA_S_84                     VARCHAR,
    DATA_S_85                     VARCHAR,
    DATA_S_86                     VARCHAR,
    DATA_S_9                      VARCHAR,
    DATA_S_92                     VARCHAR,
    DATA_S_93                     VARCHAR,
    DATA_S_95                     VARCHAR,
    DATA_S_96                     VARCHAR,
    DATA_S_98                     VARCHAR,
    DATA_S_99                     VARCHAR,
    DAYLIMIT_AGE                  BIGINT,
    DAYLIMIT_DAYS_LAST_HIT        BIGINT,
    DAYLIMIT_HOUR_SINCE_CHANGE    BIGINT,
    DELETE_FLAG                   TIMESTAMP,
    DEVICE_BOUND_NOTIFICATION     VARCHAR,
    DEVICE_ID_RECOVERED           VARCHAR,
    DEVICE_ID_RECOVERED_BOUND     VARCHAR,
    DEVICE_RISK_SCORE             BIGINT,
    DEVICE_UNBIND_REASON          VARCHAR,
    DFP_AGE                       BIGINT,
    EFN_COOKIE                    INTEGER,
    EFN_DEV                       INTEGER,
    EFN_FLASH                     INTEGER,
    EFN_PAYEE                     INTEGER,
    EMAIL_CHANGE_DATE             TIMESTAMP,
    EVENT_DESCRIPTION             VARCHAR,
    EVENT_TIME                    TIMESTAMP NOT NULL,
    EVENT_TYPE                    VARCHAR NOT NULL,
    EXT_ACCT_COMMENT              VARCHAR,
    EXT_ACCT_COUNTRY              VARCHAR,
    EXT_ACCT_INTL_CODE            VARCHAR,
    EXT_ACCT_NUMBER               VARCHAR,
    EXT_ACCT_OWNER_ADDRESS        VARCHAR,
    EXT_ACCT_OWNER_NAME           VARCHAR,
    EXT_ACCT_REFERENCE_CODE       VARCHAR,
    EXT_ACCT_ROUTING_CODE         VARCHAR,
    EXT_ACCT_TYPE                 VARCHAR,
    EXTERNAL_PAYEE_RISK           BIGINT,
    EXTERNAL_USER_RISK            BIGINT,
    FLAGGED                       VARCHAR,
    FLASH_COOKIE                  VARCHAR,
    FRAUD_SUSPECT_DATE            VARCHAR,
    GEODATA_AGE                   NUMERIC(19),
    GEODISTANCE                   NUMERIC(19),
    GROUNDSPEED                   NUMERIC(19),
    GROUNDSPEED_FINAL             NUMERIC(19),
    IFIELD_BL_DAYS_SINCE_LAST_HIT BIGINT,
    IFIELD_DAYS_SINCE_LAST_HIT    BIGINT,
    IFRAME_BL_DAYS_SINCE_LAST_HIT BIGINT,
    IFRAME_DAYS_SINCE_LAST_HIT    BIGINT,
    IP_ADDRESS                    VARCHAR,
    IP_CITY                       VARCHAR,
    IP_CONNECTION_TYPE            VARCHAR,
    IP_COUNTRY                    VARCHAR,
    IP_ISP                        VARCHAR,
    IP_OWNER                      VARCHAR,
    IP_REGION                     VARCHAR,
    IP_ROUTING_TYPE               VARCHAR,
    IS_AUTOMATED                  VARCHAR,
    IS_BROWSER_LANG_MATCHED       VARCHAR,
    IS_BROWSER_MATCHED            VARCHAR,
    IS_CLASS_A_MATCHED            VARCHAR,
    IS_CLASS_B_MATCHED            VARCHAR,
    IS_CLASS_C_MATCHED            VARCHAR,
    IS_COOKIE_MATCHED             VARCHAR,
    IS_COOKIE_VALID               VARCHAR,
    IS_DEVICE_BOUND               CHAR(1),
    IS_DISPLAY_MATCHED            VARCHAR,
    IS_FI_ATM                     VARCHAR,
    IS_FLASH_MATCHED              VARCHAR,
    IS_FLASH_VALID                VARCHAR,
    IS_FRAUD_SUSPECT              CHAR(1),
    IS_HTTPACCEPT_MATCHED         VARCHAR,
    IS_IP_MATCHED                 VARCHAR,
    IS_OTHER_IBAN_FRAUD           VARCHAR,
    IS_SESSION_HIJACKED           VARCHAR,
    IS_SILENT_MODE                VARCHAR,
    IS_SOFTWARE_MATCHED           VARCHAR,
    IS_SYSTEM_LANG_MATCHED        VARCHAR,
    IS_TIMEZONE_MATCHED           VARCHAR,
    IS_USER_LANG_MATCHED          VARCHAR,
    IS_USERAGENT_MATCHED          VARCHAR,
    JS_COLLECTION_STATUS          SMALLINT,
    JS_COLLECTION_STATUS_COUNT    BIGINT,
    JS_COLLECTION_STATUS_PROP     SMALLINT,
    JS_PREV_COLLECTION_STATUS     SMALLINT,
    JSF_BL_DAYS_SINCE_LAST_HIT    BIGINT,
    JSF_DAYS_SINCE_LAST_HIT       BIGINT,
    LANGUAGE_HASH                 VARCHAR,
    LASTMODIFIED                  TIMESTAMP NOT NULL,
    LOGIN_ID                      VARCHAR,
    MAN_VS_MACHINE_COLLECTION     SMALLINT,
    MOBILE_AGE                    BIGINT,
    NUM_ATMS_USR_1D               INTEGER,
    NUM_ATMS_USR_3H               INTEGER,
    NUM_WITHDRAW_10MN             INTEGER,
    NUM_WITHDRAW_1D               INTEGER,
    NUM_WITHDRAW_1H               INTEGER,
    OLB_ENROLLMENT_DATE           TIMESTAMP,
    OLB_PASSWORD_DATE             TIMESTAMP,
    OPERATING_SYSTEM              VARCHAR,
    ORG_ID                        VARCHAR,
    OTHER_IBAN_FOR_ATM            VARCHAR,
    OWN_IBAN                      VARCHAR,
    OWN_IBAN_NUM_OF_PAYMENTS_1D   BIGINT,
    OWN_IBAN_NUM_OF_PAYMENTS_3H   BIGINT,
    OWN_IBAN_NUM_OF_PAYMENTS_7D   BIGINT,
    OWN_IBAN_NUM_OF_USERS_1D      BIGINT,
    OWN_IBAN_NUM_OF_USERS_3H      BIGINT,
    OWN_IBAN_NUM_OF_USERS_7D      BIGINT,
    PAYMENTS_30D_WITHDRAW_RATIO   BIGINT,
    PAYMENTS_7D_WITHDRAW_RATIO    BIGINT,
    PHONE_CHANGE_DATE             TIMESTAMP,
    POLICY_ACTION                 VARCHAR NOT NULL,
    POLICY_RULE_ID                VARCHAR,
    PRELIMINARY_SCORE             BIGINT NOT NULL,
    PROFILE_CHANGE_BY             VARCHAR,
    PROXY_DETECTION_BUCKET        BIGINT,
    PROXY_DETECTION_COLLECTION    SMALLINT,
    PROXY_DETECTION_TIME_DIFF     BIGINT,
    PROXY_TIME_DIFF_COUNT         BIGINT,
    PROXY_TIME_DIFF_PROPORTION    SMALLINT,
    RESOLUTION                    CHAR(1),
    RESOLUTION_CONF_LEVEL         BIGINT,
    RESOLUTION_DATE               TIMESTAMP,
    RESOLUTION_LAST_ORIGIN        CHAR(1),
    RESOLUTION_SOURCE             VARCHAR,
    RISK_1_CONTRIBUTOR            VARCHAR,
    RISK_1_SCORE                  BIGINT,
    RISK_2_CONTRIBUTOR            VARCHAR,
    RISK_2_SCORE                  BIGINT,
    RISK_3_CONTRIBUTOR            VARCHAR,
    RISK_3_SCORE                  BIGINT,
    RISK_4_CONTRIBUTOR            VARCHAR,
    RISK_4_SCORE                  BIGINT,
    RISK_MODEL                    VARCHAR,
    RISK_SCORE                    INTEGER NOT NULL,
    SCORE_TIE_BREAKER             SMALLINT,
    SCREEN_HASH                   VARCHAR,
    SESSION_AUTH_LEVEL            BIGINT,
    SESSION_ID                    VARCHAR,
    SHORT_DATE                    VARCHAR NOT NULL,
    SITEID                        VARCHAR,
    SOFTWARE_FINGERPRINT_HASH     VARCHAR,
    STATIC_SCORE                  BIGINT,
    STOCK_AVERAGE_PRICE_USD       NUMERIC(19),
    STOCK_AVERAGE_VOLUME          NUMERIC(19),
    STOCK_SYMBOL                  VARCHAR,
    SYS_CREATION_DATE             TIMESTAMP NOT NULL,
    SYSTEM_LANGUAGE               VARCHAR,
    TEST_POLICY_ACTION            VARCHAR,
    TEST_POLICY_RULE_ID           VARCHAR,
    TEST_RULE_FLAG                VARCHAR,
    TIMEZONE                      VARCHAR,
    TOTAL_JS_COLLECTION_STATUS    SMALLINT,
    TRADE_LOWER_PRICE_CURRENCY    VARCHAR,
    TRADE_LOWER_PRICE_ORIGINAL    NUMERIC(19),
    TRADE_LOWER_PRICE_USD         NUMERIC(19),
    TRADE_NUM_SHARES              VARCHAR,
    TRADE_PRICE_TYPE              VARCHAR,
    TRADE_TYPE                    VARCHAR,
    TRADE_UPPER_PRICE_CURRENCY    VARCHAR,
    TRADE_UPPER_PRICE_ORIGINAL    NUMERIC(19),
    TRADE_UPPER_PRICE_USD         NUMERIC(19),
    TROJAN_PRECENTAGE_HITS        SMALLINT,
    TRX_DUE_DATE                  TIMESTAMP,
    TRX_EXECUTION_SPEED           VARCHAR,
    TRX_MEDIUM                    VARCHAR,
    TRX_SCHEDULE                  VARCHAR,
    USER_ACCT_NUMBER              VARCHAR,
    USER_AGENT_STRING_HASH        VARCHAR,
    USER_ATM_LOC_AGE              BIGINT,
    USER_DAYS_SINCE_LAST_HITS     BIGINT,
    USER_DEFINED_EVENT_TYPE       VARCHAR,
    USER_HASH                     BIGINT NOT NULL,
    USER_ID                       VARCHAR NOT NULL,
    USER_LANGUAGE                 VARCHAR,
    USER_NUM_MOBILE_ISP_10D       BIGINT,
    USER_NUM_MOBILE_ISP_30D       BIGINT,
    USER_NUM_WEB_ISP_10D          BIGINT,
    USER_NUM_WEB_ISP_30D          BIGINT,
    USER_PAGE_AUTO_COUNT          BIGINT,
    USER_PAGE_AUTO_PROPORTION     SMALLINT,
    USER_PERSISTENT               VARCHAR,
    USR_ACCUM_WITHDRAW_AMOUNT_1M  NUMERIC(19),
    USR_ACCUM_WITHDRAW_AMOUNT_1W  NUMERIC(19),
    USR_CHANGE_WITHDRAW_AMOUNT    BIGINT,
    USR_NUM_WITHDRAW_AMOUNT       BIGINT,
    USRATM_AGE                    INTEGER,
    USRATM_DAYS_LAST_HIT          INTEGER,
    USRATM_NUM_HITS               INTEGER,
    VERSION                       BIGINT,
    WEB_ACTIVITY_TYPE             VARCHAR,
    WEB_IFRAME_COUNT              BIGINT,
    WEB_IFRAME_COUNT_DIFF         BIGINT,
    WEB_IFRAME_COUNT_FREQ         SMALLINT,
    WEB_IFRAME_IN_BLACKLIST       VARCHAR,
    WEB_IFRAME_NAMES_KEY          BIGINT,
    WEB_IFRAME_NAMES_LOW_FREQ     SMALLINT,
    WEB_INPUT_COUNT               BIGINT,
    WEB_INPUT_COUNT_DIFF          BIGINT,
    WEB_INPUT_COUNT_FREQ          SMALLINT,
    WEB_INPUT_IN_BLACKLIST        VARCHAR,
    WEB_INPUT_NAMES_KEY           BIGINT,
    WEB_INPUT_NAMES_LOW_FREQ      SMALLINT,
    WEB_JS_FUNC_COUNT             BIGINT,
    WEB_JS_FUNC_COUNT_DIFF        BIGINT,
    WEB_JS_FUNC_COUNT_FREQ        SMALLINT,
    WEB_JS_FUNC_EXCLUDED_COUNT    BIGINT,
    WEB_JS_FUNC_IN_BLACKLIST      VARCHAR,
    WEB_JS_FUNC_IS_TRUNCATED      VARCHAR,
    WEB_JS_FUNC_NAMES_KEY         BIGINT,
    WEB_JS_FUNC_NAMES_LOW_FREQ    SMALLINT,
    WEB_PAGE_ID                   VARCHAR,
    WEB_PAGE_JS_COLLECTION_STATUS SMALLINT,
    WEB_USER_IFRAME_COUNT_DIFF    BIGINT,
    WEB_USER_INPUT_COUNT_DIFF     BIGINT,
    WEB_USER_JS_FUNC_COUNT_DIFF   BIGINT,
    WITHDRAW_AMOUNT_USD           NUMERIC(19),
    WITHDRAW_CURRENCY             VARCHAR,
    WITHDRAW_ORIGINAL_AMOUNT      NUMERIC(19)
);

-- ---------------------------------------------------------------- schema version (read by CallHomeUtils.getAOPVersion: columns 2 and 4)
CREATE TABLE IF NOT EXISTS DB_VERSION (
    ID           SERIAL PRIMARY KEY,
    VERSION      VARCHAR NOT NULL,
    INSTALL_DATE TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    DESCRIPTION  VARCHAR
);
INSERT INTO DB_VERSION (VERSION, DESCRIPTION)
    SELECT '1.0', 'PostgreSQL schema' WHERE NOT EXISTS (SELECT 1 FROM DB_VERSION);

-- ---------------------------------------------------------------- config store
-- One row per config space of a config tree; the definitions of a space go with it.
CREATE TABLE IF NOT EXISTS CONFIG_SPACE (
    SPACE_ID      SERIAL PRIMARY KEY,
    TREE_NAME     VARCHAR NOT NULL,
    SPACE_NAME    VARCHAR NOT NULL,
    PARENT_NAME   VARCHAR,
    OVERRIDABLE   VARCHAR,
    HOT_UPDATABLE VARCHAR,
    CREATED       TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    UNIQUE (TREE_NAME, SPACE_NAME)
);

CREATE TABLE IF NOT EXISTS CONFIG_DEFINITION (
    CONFIG_ID     SERIAL PRIMARY KEY,
    SPACE_ID      INTEGER NOT NULL REFERENCES CONFIG_SPACE (SPACE_ID) ON DELETE CASCADE,
    CONFIG_NAME   VARCHAR NOT NULL,
    DATA_TYPE     VARCHAR,
    COMMENTS      VARCHAR,
    CONFIG_VALUE  TEXT,
    REFERENCE_ID  INTEGER,
    SESSION_LOCK  VARCHAR,
    OVERRIDABLE   VARCHAR,
    HOT_UPDATABLE VARCHAR,
    GROUP_NAME    VARCHAR,
    CREATED       TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE INDEX IF NOT EXISTS CONFIG_DEFINITION_SPACE_ID ON CONFIG_DEFINITION (SPACE_ID);

-- The functions answer the call strings of ConfigSpaceMSSQL (DAOFactory.isParametrizedOutput()
-- is true): the driver runs "{ call f(?, ...) }" as "select * from f(?, ...)", so a function that
-- returns rows hands them to the statement's result set, and an OUT parameter comes back as the
-- column of the same position. Config values are passed and returned as text.

-- Getconfigspaces(tree): the spaces of a tree, in the order they were stored. Read by index:
-- 1 space id, 2 SpaceName (also read by label), 3 parent name, 4 overridable, 5 hot updatable,
-- 6 created.
CREATE OR REPLACE FUNCTION Getconfigspaces(p_tree_name VARCHAR)
    RETURNS TABLE (SPACEID INTEGER, SPACENAME VARCHAR, PARENTNAME VARCHAR, OVERRIDABLE VARCHAR,
                   HOTUPDATABLE VARCHAR, CREATED TIMESTAMP) AS '
    SELECT s.SPACE_ID, s.SPACE_NAME, s.PARENT_NAME, s.OVERRIDABLE, s.HOT_UPDATABLE, s.CREATED
      FROM CONFIG_SPACE s
     WHERE s.TREE_NAME = p_tree_name
     ORDER BY s.SPACE_ID
' LANGUAGE sql STABLE;

-- Getconfigdefinitions(tree): the definitions of every space of a tree. Read by index: 1 name,
-- 2 data type, 3 comment, 4 config id, 5 SpaceName (also read by label), 6 value, 7 reference id,
-- 8 session lock, 9 overridable, 10 hot updatable, 11 created, 12 group name.
CREATE OR REPLACE FUNCTION Getconfigdefinitions(p_tree_name VARCHAR)
    RETURNS TABLE (CONFIGNAME VARCHAR, DATATYPE VARCHAR, COMMENTS VARCHAR, CONFIGID INTEGER,
                   SPACENAME VARCHAR, CONFIGVALUE TEXT, REFERENCEID INTEGER, SESSIONLOCK VARCHAR,
                   OVERRIDABLE VARCHAR, HOTUPDATABLE VARCHAR, CREATED TIMESTAMP, GROUPNAME VARCHAR) AS '
    SELECT d.CONFIG_NAME, d.DATA_TYPE, d.COMMENTS, d.CONFIG_ID, s.SPACE_NAME, d.CONFIG_VALUE,
           d.REFERENCE_ID, d.SESSION_LOCK, d.OVERRIDABLE, d.HOT_UPDATABLE, d.CREATED, d.GROUP_NAME
      FROM CONFIG_DEFINITION d JOIN CONFIG_SPACE s ON s.SPACE_ID = d.SPACE_ID
     WHERE s.TREE_NAME = p_tree_name
     ORDER BY d.CONFIG_ID
' LANGUAGE sql STABLE;

-- getConfigTrees(): the names of the stored trees, in column configtreename.
CREATE OR REPLACE FUNCTION getConfigTrees()
    RETURNS TABLE (CONFIGTREENAME VARCHAR) AS '
    SELECT DISTINCT s.TREE_NAME FROM CONFIG_SPACE s ORDER BY 1
' LANGUAGE sql STABLE;

-- Setconfigspace(space, parent, overridable, hot updatable, tree, OUT space id): adds a space.
CREATE OR REPLACE FUNCTION Setconfigspace(p_space_name VARCHAR, p_parent_name VARCHAR, p_overridable VARCHAR,
                                          p_hot_updatable VARCHAR, p_tree_name VARCHAR, OUT p_space_id INTEGER) AS '
    INSERT INTO CONFIG_SPACE (TREE_NAME, SPACE_NAME, PARENT_NAME, OVERRIDABLE, HOT_UPDATABLE)
    VALUES (p_tree_name, p_space_name, p_parent_name, p_overridable, p_hot_updatable)
    RETURNING SPACE_ID
' LANGUAGE sql;

-- Setconfigdefinition(name, data type, comment, space, value, reference id, session lock,
-- overridable, hot updatable, tree, OUT config id, group name): adds a definition to a stored
-- space; a space that is not stored is an error.
CREATE OR REPLACE FUNCTION Setconfigdefinition(p_config_name VARCHAR, p_data_type VARCHAR, p_comments VARCHAR,
                                               p_space_name VARCHAR, p_config_value VARCHAR, p_reference_id INTEGER,
                                               p_session_lock VARCHAR, p_overridable VARCHAR, p_hot_updatable VARCHAR,
                                               p_tree_name VARCHAR, OUT p_config_id INTEGER, p_group_name VARCHAR) AS '
DECLARE
    v_space_id INTEGER;
BEGIN
    SELECT s.SPACE_ID INTO STRICT v_space_id
      FROM CONFIG_SPACE s
     WHERE s.TREE_NAME = p_tree_name AND s.SPACE_NAME = p_space_name;
    INSERT INTO CONFIG_DEFINITION (SPACE_ID, CONFIG_NAME, DATA_TYPE, COMMENTS, CONFIG_VALUE, REFERENCE_ID,
                                   SESSION_LOCK, OVERRIDABLE, HOT_UPDATABLE, GROUP_NAME)
    VALUES (v_space_id, p_config_name, p_data_type, p_comments, p_config_value, p_reference_id,
            p_session_lock, p_overridable, p_hot_updatable, p_group_name)
    RETURNING CONFIG_ID INTO p_config_id;
END
' LANGUAGE plpgsql;

-- removeConfigSpace(tree): removes a tree, its spaces and their definitions.
CREATE OR REPLACE FUNCTION removeConfigSpace(p_tree_name VARCHAR) RETURNS VOID AS '
    DELETE FROM CONFIG_SPACE WHERE TREE_NAME = p_tree_name
' LANGUAGE sql;

-- setConfigBean(tree, space, comment, name, group, hot updatable, overridable, session lock,
-- config id, reference id, value, data type): replaces the definition of that name in a stored
-- space, or adds it when the space has none; a space that is not stored is an error.
CREATE OR REPLACE FUNCTION setConfigBean(p_tree_name VARCHAR, p_space_name VARCHAR, p_comments VARCHAR,
                                         p_config_name VARCHAR, p_group_name VARCHAR, p_hot_updatable VARCHAR,
                                         p_overridable VARCHAR, p_session_lock VARCHAR, p_config_id INTEGER,
                                         p_reference_id INTEGER, p_config_value VARCHAR, p_data_type VARCHAR)
    RETURNS VOID AS '
DECLARE
    v_space_id INTEGER;
BEGIN
    SELECT s.SPACE_ID INTO STRICT v_space_id
      FROM CONFIG_SPACE s
     WHERE s.TREE_NAME = p_tree_name AND s.SPACE_NAME = p_space_name;
    UPDATE CONFIG_DEFINITION
       SET DATA_TYPE = p_data_type, COMMENTS = p_comments, CONFIG_VALUE = p_config_value,
           REFERENCE_ID = p_reference_id, SESSION_LOCK = p_session_lock, OVERRIDABLE = p_overridable,
           HOT_UPDATABLE = p_hot_updatable, GROUP_NAME = p_group_name
     WHERE SPACE_ID = v_space_id AND CONFIG_NAME = p_config_name;
    IF NOT FOUND THEN
        INSERT INTO CONFIG_DEFINITION (SPACE_ID, CONFIG_NAME, DATA_TYPE, COMMENTS, CONFIG_VALUE, REFERENCE_ID,
                                       SESSION_LOCK, OVERRIDABLE, HOT_UPDATABLE, GROUP_NAME)
        VALUES (v_space_id, p_config_name, p_data_type, p_comments, p_config_value, p_reference_id,
                p_session_lock, p_overridable, p_hot_updatable, p_group_name);
    END IF;
END
' LANGUAGE plpgsql;

-- getConfigBean(tree, space, name): the definition of that name in the space, in the columns of
-- Getconfigdefinitions.
CREATE OR REPLACE FUNCTION getConfigBean(p_tree_name VARCHAR, p_space_name VARCHAR, p_config_name VARCHAR)
    RETURNS TABLE (CONFIGNAME VARCHAR, DATATYPE VARCHAR, COMMENTS VARCHAR, CONFIGID INTEGER,
                   SPACENAME VARCHAR, CONFIGVALUE TEXT, REFERENCEID INTEGER, SESSIONLOCK VARCHAR,
                   OVERRIDABLE VARCHAR, HOTUPDATABLE VARCHAR, CREATED TIMESTAMP, GROUPNAME VARCHAR) AS '
    SELECT d.CONFIG_NAME, d.DATA_TYPE, d.COMMENTS, d.CONFIG_ID, s.SPACE_NAME, d.CONFIG_VALUE,
           d.REFERENCE_ID, d.SESSION_LOCK, d.OVERRIDABLE, d.HOT_UPDATABLE, d.CREATED, d.GROUP_NAME
      FROM CONFIG_DEFINITION d JOIN CONFIG_SPACE s ON s.SPACE_ID = d.SPACE_ID
     WHERE s.TREE_NAME = p_tree_name AND s.SPACE_NAME = p_space_name AND d.CONFIG_NAME = p_config_name
' LANGUAGE sql STABLE;

-- removeConfigDefinitionValue(tree, space, name): removes the definition of that name from the space.
CREATE OR REPLACE FUNCTION removeConfigDefinitionValue(p_tree_name VARCHAR, p_space_name VARCHAR,
                                                       p_config_name VARCHAR) RETURNS VOID AS '
    DELETE FROM CONFIG_DEFINITION d
     USING CONFIG_SPACE s
     WHERE s.SPACE_ID = d.SPACE_ID AND s.TREE_NAME = p_tree_name AND s.SPACE_NAME = p_space_name
       AND d.CONFIG_NAME = p_config_name
' LANGUAGE sql;

-- ---------------------------------------------------------------- billing report
-- Getbillinginfo(customer, months): the report of the "Billing" DAO (DB2BillingDAO, whose call string
-- "{call public.Getbillinginfo (?,?)}" reads the rows by these column names), one row per org. A
-- user is enrolled in a channel once he has used it (the web: every user of the org) and billable
-- when he used it within the last <months> months; Users keeps the last access per channel. The
-- customer only names the report.
CREATE OR REPLACE FUNCTION Getbillinginfo(p_customer VARCHAR, p_months INTEGER)
    RETURNS TABLE (ORG_NAME VARCHAR, ENROLLEDUSERS BIGINT, BILLABLEUSERS BIGINT, MOBILEENROLLEDUSERS BIGINT,
                   MOBILEBILLABLEUSERS BIGINT, TRXSIGNENROLLEDUSERS BIGINT, TRXSIGNBILLABLEUSERS BIGINT,
                   WEBANDMOBILEBILLABLEUSERS_COL BIGINT, WEBANDMOBILEENROLLEDUSERS_COL BIGINT) AS '
    SELECT o.ORG_NAME,
           count(u.ID),
           count(u.ID) FILTER (WHERE u.LAST_ACCESSED_WEB >= now() - make_interval(months => p_months)),
           count(u.LAST_ACCESSED_MOBILE),
           count(u.ID) FILTER (WHERE u.LAST_ACCESSED_MOBILE >= now() - make_interval(months => p_months)),
           count(u.LAST_ACCESSED_TRXSIGN),
           count(u.ID) FILTER (WHERE u.LAST_ACCESSED_TRXSIGN >= now() - make_interval(months => p_months)),
           count(u.ID) FILTER (WHERE u.LAST_ACCESSED_WEB >= now() - make_interval(months => p_months)
                                 AND u.LAST_ACCESSED_MOBILE >= now() - make_interval(months => p_months)),
           count(u.ID) FILTER (WHERE u.LAST_ACCESSED_WEB IS NOT NULL AND u.LAST_ACCESSED_MOBILE IS NOT NULL)
      FROM ORGS o LEFT JOIN USERS u ON u.ORG_ID = o.ORG_ID
     GROUP BY o.ORG_NAME
     ORDER BY o.ORG_NAME
' LANGUAGE sql STABLE;

-- ---------------------------------------------------------------- orgs and groups of the shipped config tree
-- The config load checks every space name PMRoot/<org>/<group> against ORGS and GROUPS.
INSERT INTO ORGS (ORG_ID, ORG_NAME)
    SELECT nextval('ORGID'), 'Org1' WHERE NOT EXISTS (SELECT 1 FROM ORGS WHERE ORG_NAME = 'Org1');
INSERT INTO ORGS (ORG_ID, ORG_NAME)
    SELECT nextval('ORGID'), n.NAME FROM (VALUES ('Org2'), ('Org3')) n(NAME)
     WHERE NOT EXISTS (SELECT 1 FROM ORGS WHERE ORG_NAME = n.NAME);
INSERT INTO GROUPS (GROUP_ID, GROUP_NAME, ORG_ID)
    SELECT nextval('GROUPID'), 'Group1', o.ORG_ID FROM ORGS o
     WHERE o.ORG_NAME IN ('Org2', 'Org3')
       AND NOT EXISTS (SELECT 1 FROM GROUPS g WHERE g.GROUP_NAME = 'Group1' AND g.ORG_ID = o.ORG_ID);
INSERT INTO GROUPS (GROUP_ID, GROUP_NAME, ORG_ID)
    SELECT nextval('GROUPID'), 'Group1', o.ORG_ID FROM ORGS o
     WHERE o.ORG_NAME = 'Org1'
       AND NOT EXISTS (SELECT 1 FROM GROUPS g WHERE g.GROUP_NAME = 'Group1' AND g.ORG_ID = o.ORG_ID);
INSERT INTO GROUPS (GROUP_ID, GROUP_NAME, ORG_ID)
    SELECT nextval('GROUPID'), n.NAME, o.ORG_ID FROM ORGS o, (VALUES ('Group2'), ('Group3')) n(NAME)
     WHERE o.ORG_NAME = 'Org1'
       AND NOT EXISTS (SELECT 1 FROM GROUPS g WHERE g.GROUP_NAME = n.NAME AND g.ORG_ID = o.ORG_ID);

SELECT pg_advisory_unlock(2061584302);
