-- Portal: the tables its SQL and documents use, created at start in the H2 database (MySQL mode).
-- Document tables: head tables have OID, detail tables have OID and SOID (= head OID).
-- Defaults stand for the columns that a saved document leaves unset (enable, master, login count, role flags).

-- 集团（客户端），编号 000
CREATE TABLE IF NOT EXISTS BK_Client (
    OID BIGINT NOT NULL PRIMARY KEY,
    Code VARCHAR(50),
    Name VARCHAR(100)
);

-- 操作员（数据对象 Operator 的头表）
CREATE TABLE IF NOT EXISTS SYS_Operator (
    OID BIGINT NOT NULL PRIMARY KEY,
    Code VARCHAR(100),
    UseCode VARCHAR(100),
    Name VARCHAR(100),
    ClientID BIGINT,
    Mobile VARCHAR(50),
    Email VARCHAR(100),
    Password VARCHAR(512),
    NodeType INT DEFAULT 0,
    Enable INT DEFAULT 1,
    Master BIGINT DEFAULT 0,
    LoginTimes INT DEFAULT 0,
    VendorBillOID BIGINT,
    SRM_VENDOR_ID BIGINT
);

-- 操作员名称的多语言表
CREATE TABLE IF NOT EXISTS SYS_Operator_t (
    OID BIGINT NOT NULL PRIMARY KEY,
    SrcLangOID BIGINT,
    Lang VARCHAR(20),
    Name VARCHAR(100)
);

-- 操作员的角色（数据对象 Operator 的明细表）
CREATE TABLE IF NOT EXISTS SYS_OperatorRole (
    OID BIGINT NOT NULL PRIMARY KEY,
    SOID BIGINT,
    Role BIGINT
);

-- 角色（数据对象 Role 的头表）；SupplierID 0 = 公有角色
CREATE TABLE IF NOT EXISTS SYS_Role (
    OID BIGINT NOT NULL PRIMARY KEY,
    Code VARCHAR(100),
    UseCode VARCHAR(100),
    Name VARCHAR(100),
    Description VARCHAR(255),
    SupplierID BIGINT DEFAULT 0,
    Site_Save INT DEFAULT 0,
    Enable INT DEFAULT 1,
    IsInitSupplierRole INT DEFAULT 0
);

-- 角色的菜单权限（EntryKey 为菜单路径，如 portal/BaseInfo/SRM_VendorInfo）
CREATE TABLE IF NOT EXISTS SYS_RoleEntryRights (
    OID BIGINT AUTO_INCREMENT PRIMARY KEY,
    RoleID BIGINT,
    EntryKey VARCHAR(255)
);

-- 角色的表单操作权限
CREATE TABLE IF NOT EXISTS SYS_RoleOptRights (
    OID BIGINT AUTO_INCREMENT PRIMARY KEY,
    RoleID BIGINT,
    FormKey VARCHAR(255),
    OptKey VARCHAR(255)
);

-- 操作员直接拥有的表单权限
CREATE TABLE IF NOT EXISTS SYS_OPERATORFORMRIGHTS (
    OID BIGINT AUTO_INCREMENT PRIMARY KEY,
    OperatorID BIGINT,
    FormKey VARCHAR(255)
);

-- 操作员直接拥有的表单操作权限
CREATE TABLE IF NOT EXISTS SYS_OPERATOROPTRIGHTS (
    OID BIGINT AUTO_INCREMENT PRIMARY KEY,
    OperatorID BIGINT,
    FormKey VARCHAR(255),
    OptKey VARCHAR(255)
);

-- 供应商注册单（数据对象 SRM_VendorRegister 的头表）；日期为 yyyyMMdd 数字
CREATE TABLE IF NOT EXISTS ESRM_VendorRegisterHead (
    OID BIGINT NOT NULL PRIMARY KEY,
    LoginID BIGINT,
    BillDate BIGINT,
    Creator BIGINT,
    Modifier BIGINT,
    ClientID BIGINT,
    Status INT,
    RegisteredContact VARCHAR(100),
    PhoneNumber VARCHAR(50),
    ConpanyName VARCHAR(255),
    Principal VARCHAR(100),
    ConpanyAddress VARCHAR(255),
    Email VARCHAR(100),
    Fax VARCHAR(50),
    ConpanyProfile VARCHAR(2000),
    Established BIGINT
);

-- 供应商注册单的银行账户（明细表）
CREATE TABLE IF NOT EXISTS ESRM_VendorRegBank (
    OID BIGINT NOT NULL PRIMARY KEY,
    SOID BIGINT,
    AccountName VARCHAR(255),
    AccountBank VARCHAR(255),
    AccountNo VARCHAR(100)
);

-- 门户首页 Banner 图
CREATE TABLE IF NOT EXISTS ESRM_Slideshow (
    OID BIGINT NOT NULL PRIMARY KEY,
    Name VARCHAR(100),
    Picture VARCHAR(512),
    Enable INT DEFAULT 1,
    `Rank` INT
);

-- 公告类型字典（数据对象 NoticeType 的头表）
CREATE TABLE IF NOT EXISTS ENoticeType (
    OID BIGINT NOT NULL PRIMARY KEY,
    Code VARCHAR(50),
    Name VARCHAR(100),
    Enable INT DEFAULT 1
);

-- 公告通知；NoticeType 为 ENoticeType 的 OID
CREATE TABLE IF NOT EXISTS SRM_NoticeBill (
    OID BIGINT NOT NULL PRIMARY KEY,
    NoticeType BIGINT,
    Title VARCHAR(255),
    Content VARCHAR(4000),
    Publisher VARCHAR(100),
    PublishDate TIMESTAMP
);

-- 邮箱验证码；sendTimeStamp 为秒级时间戳，useFlag 1 = 已使用
CREATE TABLE IF NOT EXISTS SRM_Captcha (
    OID BIGINT NOT NULL PRIMARY KEY,
    sendTimeStamp BIGINT,
    useFlag INT DEFAULT 0,
    phoneOrEmail VARCHAR(100),
    captcha VARCHAR(20),
    scene INT
);

-- 短信签名字典
CREATE TABLE IF NOT EXISTS YIGO_SMS_SIGN_DICT (
    OID BIGINT NOT NULL PRIMARY KEY,
    Code VARCHAR(50),
    Name VARCHAR(100),
    SignName VARCHAR(100)
);

-- 短信模板字典
CREATE TABLE IF NOT EXISTS YIGO_SMS_TEMPLATE_DICT (
    OID BIGINT NOT NULL PRIMARY KEY,
    Code VARCHAR(50),
    Name VARCHAR(100),
    TemplateCode VARCHAR(100)
);

-- 短信签名与模板的对应（按 Code 取用，如 1001）
CREATE TABLE IF NOT EXISTS YIGO_SMS_SIGN_TEMPLATE_DICT (
    OID BIGINT NOT NULL PRIMARY KEY,
    Code VARCHAR(50),
    Name VARCHAR(100),
    SignID BIGINT,
    TemplateID BIGINT
);
