/*
 * Keeps a database catalogue of four kinds of local resource files (stickers, filters, templates
 * and dynamic stickers) and announces changes on the default EventBus as OnStoreResEvent messages.
 * addRes parses the file at a path with a type-specific parser and posts FAILED if it is invalid.
 * Otherwise it removes rows with the same id, saves a new row after the highest index and posts
 * ADD. The delete methods remove one row and post DELETE. The name lookups return the first
 * matching row, and the list getters return rows in index order with invalid ones filtered out. A
 * single lazily created instance serves all callers, and addRes is synchronized on it.
 */
package com.velvoro.module.store;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.velvoro.module.db.AppDatabase;
import com.velvoro.module.db.DynamicStickerDao;
import com.velvoro.module.db.FilterDao;
import com.velvoro.module.db.FilterEntity;
import com.velvoro.module.db.StickerEntity;
import com.velvoro.module.db.PageRecord;
import com.velvoro.module.db.ResourceRecord;
import com.velvoro.module.db.StickerDao;
import com.velvoro.module.db.TemplateDao;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.FilterConfig;
import unnamed.PluginContext;
import unnamed.ResourceItem;
import unnamed.StickerConfig;
import unnamed.StickerFileParser;

public class LocalResManager {

    private static LocalResManager instance;
    /**
     * Synchronized so that two threads making the first call concurrently still end up sharing one
     * instance.
     */
    public static synchronized LocalResManager getInstance(){
        if(instance == null){
            instance = new LocalResManager();
        }
        return instance;
    }

    /**
     * Returns false after posting FAILED when the parsed resource is invalid; otherwise saves a
     * row, posts ADD and returns true. A type matching none of the four branches, such as null,
     * saves nothing, posts nothing and still returns true.
     */
    @WorkerThread
    public synchronized boolean addRes(ResType type, String path){
        ResourceItem resItem = null;

        if(type == ResType.STICKER){
            resItem = new StickerConfig(path);// 每次添加资源时去检测一次是否可用
            if(!resItem.isValid()){
                // The FAILED event carries whatever id the parser reported, even though the
                // resource was rejected.
                OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.FAILED, type, resItem.getId());
                EventBus.getDefault().post(event);
                return false;
            }
            // Each same-id row is removed through deleteSticker, which posts its own DELETE event,
            // so listeners see DELETE before ADD when a sticker is replaced.
            StickerDao dao = AppDatabase.getInstance().getDaoSession().getStickerDao();
            // 若存在相同的，则先删除
            List<StickerEntity> existList = dao.queryBuilder().where(StickerDao.Properties.Name.eq(resItem.getId())).list();
            if(existList != null && existList.size() > 0){
                for(StickerEntity item : existList){
                    deleteSticker(item);
                }
            }
            // count() is only the fallback for an empty table, where it is zero; otherwise the
            // next index is one past the largest stored index. With indices 0, 1 and 4 the new row
            // gets 5, not 3, so gaps left by deletions are not reused and new rows always sort
            // last.
            int nextIndex = (int) dao.count();
            List<StickerEntity> list = dao.queryBuilder().orderAsc(StickerDao.Properties.Index).list();
            // Duplicates were deleted above, so a re-added resource loses its old position and
            // moves to the end of the order.
            nextIndex = list != null && list.size() > 0 ? list.get(list.size() - 1).getIndex() + 1 : nextIndex;
            StickerEntity item = new StickerEntity();
            item.setIndex(nextIndex);
            item.setPath(path);
            item.setName(resItem.getId());
            // Name stores the parser's id rather than the path, and this is the key the lookups
            // and the duplicate check match on.
            item.setRank(resItem.getRank());
            dao.save(item);
        }
        else if(type == ResType.FILTER){
            // Same steps as the sticker branch, with FilterConfig as the parser and FilterDao as
            // the table.
            resItem = new FilterConfig(path);// 每次添加资源时去检测一次是否可用
            if(!resItem.isValid()){
                OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.FAILED, type, resItem.getId());
                EventBus.getDefault().post(event);
                return false;
            }
            FilterDao dao = AppDatabase.getInstance().getDaoSession().getFilterDao();
            // 若存在相同的，则先删除
            List<FilterEntity> existList = dao.queryBuilder().where(FilterDao.Properties.Name.eq(resItem.getId())).list();
            if(existList != null && existList.size() > 0){
                for(FilterEntity item : existList){
                    deleteFilter(item);
                }
            }
            int nextIndex = (int) dao.count();
            List<FilterEntity> list = dao.queryBuilder().orderAsc(FilterDao.Properties.Index).list();
            nextIndex = list != null && list.size() > 0 ? list.get(list.size() - 1).getIndex() + 1 : nextIndex;
            FilterEntity item = new FilterEntity();
            item.setIndex(nextIndex);
            item.setPath(path);
            item.setName(resItem.getId());
            item.setRank(resItem.getRank());
            dao.save(item);
        }
        else if(type == ResType.TEMPLATE){
            // Same steps as the sticker branch, with PluginContext as the parser and TemplateDao
            // holding ResourceRecord rows.
            resItem = new PluginContext(path);// 每次添加资源时去检测一次是否可用
            if(!resItem.isValid()){
                OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.FAILED, type, resItem.getId());
                EventBus.getDefault().post(event);
                return false;
            }
            TemplateDao dao = AppDatabase.getInstance().getDaoSession().getTemplateDao();
            // 若存在相同的，则先删除
            List<ResourceRecord> existList = dao.queryBuilder().where(TemplateDao.Properties.Name.eq(resItem.getId())).list();
            if(existList != null && existList.size() > 0){
                for(ResourceRecord item : existList){
                    deleteTemplate(item);
                }
            }
            int nextIndex = (int) dao.count();
            List<ResourceRecord> list = dao.queryBuilder().orderAsc(TemplateDao.Properties.Index).list();
            nextIndex = list != null && list.size() > 0 ? list.get(list.size() - 1).getIndex() + 1 : nextIndex;
            ResourceRecord item = new ResourceRecord();
            item.setIndex(nextIndex);
            item.setPath(path);
            item.setName(resItem.getId());
            item.setRank(resItem.getRank());
            dao.save(item);
        }
        else if(type == ResType.DYNAMIC_STICKER){
            // Same steps as the sticker branch, with StickerFileParser as the parser and
            // DynamicStickerDao holding PageRecord rows.
            resItem = new StickerFileParser(path);// 每次添加资源时去检测一次是否可用
            if(!resItem.isValid()){
                OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.FAILED, type, resItem.getId());
                EventBus.getDefault().post(event);
                return false;
            }
            DynamicStickerDao dao = AppDatabase.getInstance().getDaoSession().getDynamicStickerDao();
            // 若存在相同的，则先删除
            List<PageRecord> existList = dao.queryBuilder().where(DynamicStickerDao.Properties.Name.eq(resItem.getId())).list();
            if(existList != null && existList.size() > 0){
                for(PageRecord item : existList){
                    deleteDynamicSticker(item);
                }
            }
            int nextIndex = (int) dao.count();
            List<PageRecord> list = dao.queryBuilder().orderAsc(DynamicStickerDao.Properties.Index).list();
            nextIndex = list != null && list.size() > 0 ? list.get(list.size() - 1).getIndex() + 1 : nextIndex;
            PageRecord item = new PageRecord();
            item.setIndex(nextIndex);
            item.setPath(path);
            item.setName(resItem.getId());
            item.setRank(resItem.getRank());
            dao.save(item);
        }
        // resItem is still null only when no branch ran, so an unknown type posts no ADD.
        if(resItem != null){
            OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.ADD, type, resItem.getId());
            EventBus.getDefault().post(event);
        }
        return true;
    }

    /**
     * Null returns false with no event. Otherwise the row is deleted and DELETE is posted with the
     * row's name as resId, and the method returns true without checking that the row existed. The
     * other three delete methods follow the same pattern for their own tables.
     */
    public boolean deleteSticker(StickerEntity item){
        if(item == null){
            return false;
        }
        AppDatabase.getInstance().getDaoSession().getStickerDao().delete(item);
        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.STICKER, item.getName());
        EventBus.getDefault().post(event);
        return true;
    }

    public boolean deleteFilter(FilterEntity item){
        if(item == null){
            return false;
        }
        AppDatabase.getInstance().getDaoSession().getFilterDao().delete(item);
        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.FILTER, item.getName());
        EventBus.getDefault().post(event);
        return true;
    }

    public boolean deleteTemplate(ResourceRecord item){
        if(item == null){
            return false;
        }
        AppDatabase.getInstance().getDaoSession().getTemplateDao().delete(item);
        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.TEMPLATE, item.getName());
        EventBus.getDefault().post(event);
        return true;
    }

    public boolean deleteDynamicSticker(PageRecord item){
        if(item == null){
            return false;
        }
        AppDatabase.getInstance().getDaoSession().getDynamicStickerDao().delete(item);
        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.DYNAMIC_STICKER, item.getName());
        EventBus.getDefault().post(event);
        return true;
    }

    /**
     * Matches the Name column and returns the first hit, or null. Because addRes removes same-name
     * rows before saving, rows added through it leave at most one match.
     */
    public StickerEntity getSticker(String name){
        List<StickerEntity> list = AppDatabase.getInstance().getDaoSession()
                .getStickerDao().queryBuilder()
                .where(StickerDao.Properties.Name.eq(name)).list();
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    public FilterEntity getFilter(String name){
        List<FilterEntity> list = AppDatabase.getInstance().getDaoSession()
                .getFilterDao().queryBuilder()
                .where(FilterDao.Properties.Name.eq(name)).list();
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    public ResourceRecord getTemplate(String name){
        List<ResourceRecord> list = AppDatabase.getInstance().getDaoSession()
                .getTemplateDao().queryBuilder()
                .where(TemplateDao.Properties.Name.eq(name)).list();
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    /**
     * Although the parameter is called path, it is compared with the Name column, which addRes
     * fills with the parsed id, not the file path.
     */
    public PageRecord getDynamicSticker(String path){
        List<PageRecord> list = AppDatabase.getInstance().getDaoSession()
                .getDynamicStickerDao().queryBuilder()
                .where(DynamicStickerDao.Properties.Name.eq(path)).list();
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns rows in ascending index order. Entries whose resource reports invalid are dropped
     * from the returned list only and stay in the database. The result of list() is iterated
     * without a null check.
     */
    public List<StickerEntity> getStickers(){
        List<StickerEntity> list = AppDatabase.getInstance().getDaoSession()
                .getStickerDao().queryBuilder().orderAsc(StickerDao.Properties.Index).list();

        Iterator<StickerEntity> iterator = list.iterator();
        while (iterator.hasNext()){
            StickerEntity item = iterator.next();
            // Validity is re-checked on every read, so a file that has become unusable since it
            // was added is hidden without being deleted.
            if(!item.getResource().isValid()){
                iterator.remove();// 去除不可用的
            }
        }
        return list;
    }

    public List<FilterEntity> getFilters(){
        List<FilterEntity> list = AppDatabase.getInstance().getDaoSession()
                .getFilterDao().queryBuilder().orderAsc(FilterDao.Properties.Index).list();

        Iterator<FilterEntity> iterator = list.iterator();
        while (iterator.hasNext()){
            FilterEntity item = iterator.next();
            if(!item.getResource().isValid()){
                iterator.remove();// 去除不可用的
            }
        }
        return list;
    }

    public List<ResourceRecord> getTemplates(){
        List<ResourceRecord> list = AppDatabase.getInstance().getDaoSession()
                .getTemplateDao().queryBuilder().orderAsc(TemplateDao.Properties.Index).list();

        Iterator<ResourceRecord> iterator = list.iterator();
        while (iterator.hasNext()){
            ResourceRecord item = iterator.next();
            if(!item.getResource().isValid()){
                iterator.remove();// 去除不可用的
            }
        }
        return list;
    }

    /**
     * 判断相应资源是否存在于数据库
     * @param resType 资源类型，贴纸、滤镜、模板等
     * @param name 资源标识
     */
    public boolean exists(@NonNull ResType resType, @NonNull String name){
        // Delegates to the matching name lookup, so it only reports whether a row exists and does
        // not check validity as the list getters do. Any other type returns false.
        if(resType == ResType.STICKER){
            StickerEntity item = getSticker(name);
            return item == null ? false : true;
        }
        else if (resType == ResType.FILTER){
            FilterEntity item = getFilter(name);
            return item == null ? false : true;
        }
        else if (resType == ResType.TEMPLATE){
            ResourceRecord item = getTemplate(name);
            return item == null ? false : true;
        }
        else if(resType == ResType.DYNAMIC_STICKER){
            PageRecord item = getDynamicSticker(name);
            return item == null ? false : true;
        }
        return false;
    }

    /**
     * Selects the branch in addRes and exists, and is carried by every OnStoreResEvent.
     */
    public enum ResType{
        STICKER, FILTER, TEMPLATE, DYNAMIC_STICKER

    }

}
