-- WeChat: files saved by DefaultWxMpFileStorage, one row each
CREATE TABLE IF NOT EXISTS WechatMpAttachment (
    OID BIGINT NOT NULL PRIMARY KEY,
    FormKey VARCHAR(255),
    FileName VARCHAR(255),
    BillOID BIGINT,
    Path VARCHAR(512)
);
