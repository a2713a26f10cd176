-- Portal: seed data for a fresh start. OIDs below 100000 (new documents take theirs from yigo_oid_seq).
-- Passwords are RSA/ECB/PKCS1Padding ciphertext (Base64) made with yigo.syspara.PublicKey, both seeded accounts: Abc12345.

-- 集团 000
INSERT INTO BK_Client (OID, Code, Name) VALUES (1, '000', '默认集团');

-- 角色：Code = 集团编号_UseCode；yigo.right.admin-code / init-supplier-code / init-pre-supplier-code / init-disable-supplier-code
INSERT INTO SYS_Role (OID, Code, UseCode, Name, Description, SupplierID, Site_Save, Enable, IsInitSupplierRole) VALUES
(11, '000_Admin', 'Admin', '系统管理员', '门户系统角色，可见全部菜单', 0, 0, 1, 0),
(21, '000_Supplier', 'Supplier', '正式供应商', '供应商初始角色：正式供应商', 0, 0, 1, 1),
(22, '000_PreSupplier', 'PreSupplier', '预供应商', '供应商初始角色：注册后的预供应商', 0, 0, 1, 1),
(23, '000_DisableSupplier', 'DisableSupplier', '黑名单供应商', '供应商初始角色：停用的供应商', 0, 0, 1, 1),
(31, '000_SupplierStaff', 'SupplierStaff', '供应商业务员', '门户公有角色，可分配给子账号', 0, 1, 1, 0);

-- 操作员：admin（系统管理员）与 supplier01（正式供应商主账号，供应商档案 5001，注册单 3001）
INSERT INTO SYS_Operator (OID, Code, UseCode, Name, ClientID, Mobile, Email, Password, NodeType, Enable, Master, LoginTimes, VendorBillOID, SRM_VENDOR_ID) VALUES
(2001, '000_admin', 'admin', '系统管理员', 1, '13800000000', 'admin@example.com',
 't9o5veIeml9QNh8K7PEoAiBlkHvwSmChMGGKHNpHjEZI05ozmLugBYkGKsI0bv2AWSJ/5ex+5cGcFSLq85Rlh67R06YkvRtfUFBKzgqRW96OI0MghQyrVqTOtieR0nXL4d0Z6XdQwBqLzfPPvxDItkaNNBdScwIyH8MCHUBsfJo=',
 1, 1, 0, 0, NULL, NULL),
(2002, '000_supplier01', 'supplier01', '示例供应商', 1, '13800000001', 'supplier01@example.com',
 't9o5veIeml9QNh8K7PEoAiBlkHvwSmChMGGKHNpHjEZI05ozmLugBYkGKsI0bv2AWSJ/5ex+5cGcFSLq85Rlh67R06YkvRtfUFBKzgqRW96OI0MghQyrVqTOtieR0nXL4d0Z6XdQwBqLzfPPvxDItkaNNBdScwIyH8MCHUBsfJo=',
 1, 1, 0, 0, 3001, 5001);

INSERT INTO SYS_Operator_t (OID, SrcLangOID, Lang, Name) VALUES
(2011, 2001, 'zh-CN', '系统管理员'),
(2012, 2002, 'zh-CN', '示例供应商');

INSERT INTO SYS_OperatorRole (OID, SOID, Role) VALUES
(2021, 2001, 11),
(2022, 2002, 21);

-- 供应商注册单（supplier01）及其银行账户
INSERT INTO ESRM_VendorRegisterHead (OID, LoginID, BillDate, Creator, Modifier, ClientID, Status, RegisteredContact, PhoneNumber, ConpanyName, Principal, ConpanyAddress, Email, Fax, ConpanyProfile, Established) VALUES
(3001, 2002, 20240105, 2002, 2002, 1, 1, '张三', '13800000001', '示例供应商有限公司', '李四', '上海市浦东新区示例路 1 号', 'supplier01@example.com', '021-00000001', '示例供应商，主营办公用品。', 20100518);

INSERT INTO ESRM_VendorRegBank (OID, SOID, AccountName, AccountBank, AccountNo) VALUES
(3011, 3001, '示例供应商有限公司', '示例银行上海分行', '6222000000000001');

-- 菜单权限（路径见 sln-portal-solution/portal/Entry.xml；* = 全部）
INSERT INTO SYS_RoleEntryRights (RoleID, EntryKey) VALUES
(11, '*'),
(21, 'portal'), (21, 'portal/BaseInfo'), (21, 'portal/BaseInfo/SRM_VendorInfo'), (21, 'portal/BaseInfo/SRM_VendorBank'),
(21, 'portal/Notice'), (21, 'portal/Notice/SRM_NoticeList'),
(21, 'portal/Account'), (21, 'portal/Account/SRM_SubAccount'), (21, 'portal/Account/SRM_RoleRights'),
(22, 'portal'), (22, 'portal/BaseInfo'), (22, 'portal/BaseInfo/SRM_VendorInfo'), (22, 'portal/Notice'), (22, 'portal/Notice/SRM_NoticeList'),
(23, 'portal'), (23, 'portal/BaseInfo'), (23, 'portal/BaseInfo/SRM_VendorInfo'), (23, 'portal/BaseInfo/SRM_VendorBank'),
(23, 'portal/Notice'), (23, 'portal/Notice/SRM_NoticeList'),
(23, 'portal/Account'), (23, 'portal/Account/SRM_SubAccount'), (23, 'portal/Account/SRM_RoleRights'),
(31, 'portal'), (31, 'portal/Notice'), (31, 'portal/Notice/SRM_NoticeList');

-- 操作权限（站点操作前缀 SiteOpt_）
INSERT INTO SYS_RoleOptRights (RoleID, FormKey, OptKey) VALUES
(21, 'SRM_VendorInfo', 'SiteOpt_Edit'), (21, 'SRM_VendorInfo', 'SiteOpt_Save'),
(21, 'SRM_VendorBank', 'SiteOpt_New'), (21, 'SRM_VendorBank', 'SiteOpt_Save'), (21, 'SRM_VendorBank', 'SiteOpt_Delete'),
(21, 'SRM_NoticeList', 'SiteOpt_View'),
(21, 'SRM_SubAccount', 'SiteOpt_New'), (21, 'SRM_SubAccount', 'SiteOpt_Edit'), (21, 'SRM_SubAccount', 'SiteOpt_Delete'),
(21, 'SRM_RoleRights', 'SiteOpt_New'), (21, 'SRM_RoleRights', 'SiteOpt_Save'), (21, 'SRM_RoleRights', 'SiteOpt_Delete'),
(22, 'SRM_VendorInfo', 'SiteOpt_Edit'), (22, 'SRM_VendorInfo', 'SiteOpt_Save'),
(22, 'SRM_NoticeList', 'SiteOpt_View'),
(31, 'SRM_NoticeList', 'SiteOpt_View');

-- supplier01 直接拥有的表单与操作权限
INSERT INTO SYS_OPERATORFORMRIGHTS (OperatorID, FormKey) VALUES
(2002, 'portal/Notice/SRM_NoticeList');

INSERT INTO SYS_OPERATOROPTRIGHTS (OperatorID, FormKey, OptKey) VALUES
(2002, 'SRM_NoticeList', 'SiteOpt_View');

-- 公告类型与公告
INSERT INTO ENoticeType (OID, Code, Name, Enable) VALUES
(4001, '01', '公告', 1),
(4002, '02', '通知', 1),
(4003, '03', '政策法规', 1);

INSERT INTO SRM_NoticeBill (OID, NoticeType, Title, Content, Publisher, PublishDate) VALUES
(4101, 4001, '供应商门户上线公告', '供应商门户正式上线，欢迎各供应商注册使用。', '采购部', '2024-01-08 09:00:00'),
(4102, 4001, '2024 年度供应商大会公告', '2024 年度供应商大会将于三月举行，请届时参加。', '采购部', '2024-02-20 10:30:00'),
(4103, 4002, '春节放假通知', '春节期间暂停收货，节后恢复正常。', '行政部', '2024-02-01 08:00:00'),
(4104, 4002, '对账流程调整通知', '自五月起对账改为每月两次，请按新流程提交。', '财务部', '2024-04-25 14:00:00'),
(4105, 4003, '供应商准入管理办法', '本办法规定供应商的准入条件与审核流程。', '采购部', '2024-03-15 09:00:00');

-- 首页 Banner 图（Enable 1 = 启用，按 Rank 排序）
INSERT INTO ESRM_Slideshow (OID, Name, Picture, Enable, `Rank`) VALUES
(4201, '门户上线', '/site/images/banner1.jpg', 1, 1),
(4202, '供应商大会', '/site/images/banner2.jpg', 1, 2),
(4203, '旧活动', '/site/images/banner3.jpg', 0, 3);

-- 短信签名、模板及其对应（CaptchaService 按编码 1001 取用）
INSERT INTO YIGO_SMS_SIGN_DICT (OID, Code, Name, SignName) VALUES
(4301, 'PortalSign', '门户短信签名', '供应商门户');

INSERT INTO YIGO_SMS_TEMPLATE_DICT (OID, Code, Name, TemplateCode) VALUES
(4311, 'PortalCaptcha', '门户验证码模板', 'SMS_100101');

INSERT INTO YIGO_SMS_SIGN_TEMPLATE_DICT (OID, Code, Name, SignID, TemplateID) VALUES
(4321, '1001', '门户验证码', 4301, 4311);
