/*
 * AppDatabase builds this once. Each DAO gets a DaoConfig on the shared database, holding the
 * column properties greenDAO reads from that DAO class and an identity scope of the requested
 * type. registerDao then maps an entity class to its DAO, so the session's generic entity methods
 * find the table from the entity's class.
 */
package com.velvoro.module.db;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per table of the resource database.
 */
public class DaoSession extends AbstractDaoSession {

    private final StickerDao stickerDao;
    private final FilterDao filterDao;
    private final TemplateDao templateDao;
    private final DynamicStickerDao dynamicStickerDao;

    public DaoSession(Database db, IdentityScopeType type) {
        super(db);

        DaoConfig stickerDaoConfig = new DaoConfig(db, StickerDao.class);
        // Each table gets its own identity scope, so cached objects are kept per table.
        stickerDaoConfig.initIdentityScope(type);
        DaoConfig filterDaoConfig = new DaoConfig(db, FilterDao.class);
        filterDaoConfig.initIdentityScope(type);
        DaoConfig templateDaoConfig = new DaoConfig(db, TemplateDao.class);
        templateDaoConfig.initIdentityScope(type);
        DaoConfig dynamicStickerDaoConfig = new DaoConfig(db, DynamicStickerDao.class);
        dynamicStickerDaoConfig.initIdentityScope(type);

        stickerDao = new StickerDao(stickerDaoConfig, this);
        filterDao = new FilterDao(filterDaoConfig, this);
        templateDao = new TemplateDao(templateDaoConfig, this);
        dynamicStickerDao = new DynamicStickerDao(dynamicStickerDaoConfig, this);

        registerDao(StickerEntity.class, stickerDao);
        registerDao(FilterEntity.class, filterDao);
        registerDao(ResourceRecord.class, templateDao);
        // Entities whose class is exactly PageRecord are sent to DYNAMIC_STICKER; the other
        // registered tables use their own subclasses.
        registerDao(PageRecord.class, dynamicStickerDao);
    }

    public StickerDao getStickerDao() {
        return stickerDao;
    }

    public FilterDao getFilterDao() {
        return filterDao;
    }

    public TemplateDao getTemplateDao() {
        return templateDao;
    }

    public DynamicStickerDao getDynamicStickerDao() {
        return dynamicStickerDao;
    }
}
