CREATE TABLE IF NOT EXISTS zw_m_group (
    id VARCHAR(64) PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    org_id VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS zw_m_group_user (
    group_id VARCHAR(64) NOT NULL,
    user_id VARCHAR(64) NOT NULL,
    PRIMARY KEY (group_id, user_id)
);

CREATE TABLE IF NOT EXISTS zw_c_personalized (
    id VARCHAR(64) PRIMARY KEY,
    login_background TEXT
);

CREATE TABLE IF NOT EXISTS zw_m_vehicle_info (
    id VARCHAR(64) PRIMARY KEY,
    vehicle_photo VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS zw_m_refuel_record (
    id VARCHAR(64) PRIMARY KEY,
    invoice_picture VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS zw_m_consume_criterion (
    id VARCHAR(64) PRIMARY KEY,
    invoice_picture VARCHAR(255)
);
