/*
 * Keeps the app's in-memory catalog as a lazily created singleton: the category list with each
 * category's frames, the recommended-people list, the loaded config, and id sets tracking which
 * categories have frames loaded, which are unlocked, and which frames are downloading or
 * downloaded. saveCategoryList has to run first, since the frame-saving and manual-category
 * methods work on the list it stores. Frames are attached per category by saveFrameList or
 * saveFrameListByRegion, which also mark that category as loaded, and getFrameList reads them back
 * or falls back to FrameDB. Category and frame lookups use indexOf on a probe object built from an
 * id, so they depend on the models' equality.
 */
package selfie.celeb.epic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import selfie.celeb.epic.db.FrameDB;
import selfie.celeb.epic.model.CategoryFrameModel;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.RecommendedPeopleModel;
import selfie.celeb.epic.model.config.ConfigObj;

public class AppData {
    private static AppData instance;
    private boolean isCategoryListLoaded = false;
    private boolean isRecommendedPeopleLoaded = false;
    // Category List Data
    private List<CategoryModel> lstCategory;

    // Recommended People List Data
    private List<RecommendedPeopleModel> lstRecommendedPeople;

    // List Category Loaded
    private HashSet<Integer> lstFrameListLoaded;
    // List Category Unlock
    private HashSet<Integer> lstUnlockCategory;

    private HashSet<Integer> lstDownload;
    private HashSet<Integer> lstDownloaded;
    private List<Integer> skinColorModelDefault;
    // Config Object
    private ConfigObj configObj = null;
    // Order
    private int manualOrderCount = 1;

    /**
     * The id sets are created together with the instance, so callers never see them null;
     * lstCategory and lstRecommendedPeople stay null until their save methods get a non-empty
     * list.
     */
    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
            instance.lstFrameListLoaded = new HashSet<>();
            instance.lstDownload = new HashSet<>();
            instance.lstDownloaded = new HashSet<>();
            instance.lstUnlockCategory = new HashSet<>();
        }
        return instance;
    }

    public boolean isFrameDownloaded(int frame_id) {
        return lstDownloaded.size() == 0 ? false : lstDownloaded.contains(frame_id);
    }

    /**
     * Moves the id from the in-progress set to the finished set, so isFrameDownload turns false
     * and isFrameDownloaded true for it.
     */
    public void saveFrameDownloaded(int frame_id) {
        lstDownload.remove(frame_id);
        lstDownloaded.add(frame_id);
    }

    public boolean isFrameDownload(int frame_id) {
        return lstDownload.size() == 0 ? false : lstDownload.contains(frame_id);
    }

    public void addFrameDownload(int frame_id) {
        lstDownload.add(frame_id);
    }

    public void removeFrameDownload(int frame_id) {
        lstDownload.remove(frame_id);
    }

    public boolean isFrameListLoaded(int category_id) {
        return lstFrameListLoaded.size() == 0 ? false : lstFrameListLoaded.contains(category_id);
    }

    public void unlockCategory(int id) {
        lstUnlockCategory.add(id);
    }

    public boolean isCategoryUnlock(int id) {
        return lstUnlockCategory.contains(id);
    }

    /**
     * Returns null while no category list is stored, even though FrameDB could answer. A known
     * category returns its own frame list, which is still null if no frames were saved for it; an
     * unknown id is read from FrameDB instead.
     */
    public List<FrameModel> getFrameList(Context context, int category_id) {
        List<FrameModel> lstFrame = null;
        if (lstCategory != null) {
            // Tìm xem có Category này hay ko
            int cate_pos = lstCategory.indexOf(new CategoryModel(category_id));
            if (cate_pos != -1) {
                lstFrame = lstCategory.get(cate_pos).getFrames();
            } else {
                lstFrame = FrameDB.get(context, category_id);
            }
        }
        return lstFrame;
    }

    /**
     * A null or empty list, or an id not in the category list, changes nothing; otherwise the
     * frames replace the category's list and the id joins the loaded set. lstCategory must already
     * be set when the list is non-empty.
     */
    public List<CategoryModel> saveFrameList(int category_id, List<FrameModel> lst) {
        if (lst != null && lst.size() > 0) {
            AppLog.d("SAVE frame with category_id: " + category_id + " .list_size: " + lst.size());
            // Tìm xem có Category này hay ko
            int cate_pos = lstCategory.indexOf(new CategoryModel(category_id));
            if (cate_pos != -1) {
                // Đã có chỉ cần gán frame vào và list_frame loaded
                lstFrameListLoaded.add(category_id);
                lstCategory.get(cate_pos).setFrames(lst);
            }
        }
        return lstCategory;
    }

    public List<CategoryModel> saveFrameListByRegion(int category_id, List<FrameModel> lst_common, List<FrameModel> lst_by_region) {
        if (lst_common != null && lst_common.size() > 0) {
            // Gán frame vào category
            AppLog.d("SAVE frame with category_id: " + category_id + " .list_size: " + lst_common.size());
            int cate_pos = lstCategory.indexOf(new CategoryModel(category_id));
            if (cate_pos != -1) {
                lstFrameListLoaded.add(category_id);
                lstCategory.get(cate_pos).setFrames(lst_common);
            }
        }
        return lstCategory;
    }

    /**
     * A null or empty list keeps all earlier state. Otherwise the unlocked set is rebuilt from the
     * "unlock_category_<id>" preferences, so ids added with unlockCategory survive only if that
     * preference is also set. The loaded set is cleared, so every category's frames count as not
     * loaded again, and a manual category added earlier goes with the old list.
     */
    public List<CategoryModel> saveCategoryList(List<CategoryModel> lst) {
        if (lst != null && lst.size() > 0) {
            AppLog.d("SAVE category list_size: " + lst.size());
            lstCategory = lst;
            // Unlock những category đã dc unlock
            lstUnlockCategory = new HashSet<>();
            for (CategoryModel category : lst) {
                boolean isUnlock = AppPref.getInstance().getBoolean("unlock_category_" + category.getId(), false);
                if (isUnlock) {
                    lstUnlockCategory.add(category.getId());
                }
            }
            isCategoryListLoaded = true;
            lstFrameListLoaded = new HashSet<>();
        }
        return lstCategory;
    }

    /**
     * Frames of equal gender keep ascending sort order; frames of different gender are ordered by
     * gender value, ascending when gender is true and descending when false. With genders 0 and 1,
     * true puts the 0 frames first.
     */
    public void sortAllFrameList(final boolean gender) {
        if (lstCategory != null) {
            for (CategoryModel cate : lstCategory) {
                if (cate != null && cate.getFrames() != null) {
                    Collections.sort(cate.getFrames(), new Comparator<FrameModel>() {
                        @Override
                        public int compare(FrameModel fstFrame, FrameModel secFrame) {
                            if (fstFrame.getGender() == secFrame.getGender())
                                return fstFrame.getSortOrder() - secFrame.getSortOrder();
                            else
                                return gender ? fstFrame.getGender() - secFrame.getGender() : secFrame.getGender() - fstFrame.getGender();
                        }
                    });
                }
            }
        }
    }

    public List<CategoryModel> getCategoryList() {
        return lstCategory;
    }

    public CategoryModel getCategory(int category_id) {
        if (lstCategory != null) {
            for (CategoryModel category : lstCategory) {
                if (category.getId() == category_id) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Returns null while no category list is stored. The first call inserts a category with
     * MANUAL_CATEGORY_ID, the self_made string as name and descriptions, and sort order 0 at the
     * head of the list; later calls find and return that same object.
     */
    public CategoryModel getManualCategory(Context ctx) {
        CategoryModel cate = null;
        if (lstCategory != null) {
            cate = new CategoryModel(Constants.MANUAL_CATEGORY_ID);
            int pos = lstCategory.indexOf(cate);
            if (pos != -1) {
                cate = lstCategory.get(pos);
            } else {
                cate.setDescriptionEN(ctx.getString(R.string.self_made));
                cate.setDescriptionVN(ctx.getString(R.string.self_made));
                cate.setSortOrder(0);
                cate.setName(ctx.getString(R.string.self_made));
                lstCategory.add(0, cate);
            }
        }
        return cate;
    }

    /**
     * When a frame with this id already sits in the manual category it is returned unchanged,
     * ignoring name and path. A new frame takes the next manualOrderCount value, so frames added
     * in turn get sort orders 1, 2, 3; replacing the category list does not reset the counter.
     */
    public FrameModel addManualFrame(Context ctx, int id, String name, String path) {
        FrameModel frame = null;
        CategoryModel cate = getManualCategory(ctx);
        if (cate != null) {
            // Creating the empty list also marks the manual category as loaded, so
            // isFrameListLoaded reports true for it.
            if (cate.getFrames() == null) {
                lstFrameListLoaded.add(cate.getId());
                cate.setFrames(new ArrayList<FrameModel>());
            }
            List<FrameModel> lst = cate.getFrames();
            frame = new FrameModel();
            frame.setCategoryId(Constants.MANUAL_CATEGORY_ID);
            frame.setId(id);
            int pos = lst.indexOf(frame);
            if (pos != -1) {
                frame = lst.get(pos);
            } else {
                frame.setManual(true);
                frame.setDownloaded(true);
                frame.setName(name);
                frame.setNameEN(name);
                frame.setSortOrder(manualOrderCount++);
                frame.setManualPath(path);
                lst.add(frame);
            }
        }
        return frame;
    }

    public boolean isCategoryListLoaded() {
        return isCategoryListLoaded;
    }

    public void setCategoryListLoaded(boolean categoryListLoaded) {
        isCategoryListLoaded = categoryListLoaded;
    }

    public int download(Context ctx, int frame_id) {
        return FrameDB.download(ctx, frame_id);
    }

    public ConfigObj getConfigObj() {
        return configObj;
    }

    public void setConfigObj(ConfigObj configObj) {
        this.configObj = configObj;
    }

    /**
     * Returns the id of the first element, or 0 for a null or empty list.
     */
    public static int getFirstCategoryId(List<CategoryFrameModel> lstCate) {
        if (lstCate != null) {
            for (CategoryFrameModel cate : lstCate) {
                return cate.getCategoryID();
            }
        }
        return 0;
    }

    /**
     * A null or empty list is ignored, and the list stored before, possibly null, is returned.
     */
    public List<RecommendedPeopleModel> saveRecommendedPeopleList(List<RecommendedPeopleModel> lst) {
        if (lst != null && lst.size() > 0) {
            lstRecommendedPeople = lst;
            isRecommendedPeopleLoaded = true;
        }
        return lstRecommendedPeople;
    }

    public List<RecommendedPeopleModel> getRecommendedPeopleList() {
        return lstRecommendedPeople;
    }

    public boolean isRecommendedPeopleLoaded() {
        return isRecommendedPeopleLoaded;
    }
}
