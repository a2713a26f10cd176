-- Stand-in for the host platform: its own tables (not the project's). OIDs below 100000 are free for seed data.
CREATE SEQUENCE IF NOT EXISTS yigo_oid_seq START WITH 100000;
-- SMS verification codes of SMSUtil (SendTime in epoch seconds)
CREATE TABLE IF NOT EXISTS yigo_sms_captcha (OID BIGINT PRIMARY KEY, Mobile VARCHAR(100), Captcha VARCHAR(20), Scene BIGINT, SendTime BIGINT);
