/*
 * Describes one menu entry. It holds a Constants.MenuOption plus a string resource for the label
 * and drawable resources for the icon and background.
 */
package selfie.celeb.epic.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import selfie.celeb.epic.Constants;

public class MenuModel {
    @StringRes private int name;
    @DrawableRes private int iconRes;
    /**
     * Package-private, unlike its siblings, so other classes in this package can read it directly.
     */
    @DrawableRes int backgroundRes;
    private Constants.MenuOption option;

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public Constants.MenuOption getOption() {
        return option;
    }

    public void setOption(Constants.MenuOption option) {
        this.option = option;
    }
    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backGroundRes) {
        this.backgroundRes = backGroundRes;
    }

    /**
     * All four values are stored as given, with no resource validation.
     */
    public MenuModel(Constants.MenuOption menuOption, @StringRes int name, @DrawableRes int iconRes, @DrawableRes int backgroundRes) {
        this.option = menuOption;
        this.name = name;
        this.iconRes = iconRes;
        this.backgroundRes  = backgroundRes;
    }

    /**
     * backgroundRes stays 0, a value Android never assigns to a real resource, so callers should
     * check for it before loading a background.
     */
    public MenuModel(Constants.MenuOption menuOption, @StringRes int name, @DrawableRes int iconRes) {
        this.option = menuOption;
        this.name = name;
        this.iconRes = iconRes;
    }
}
