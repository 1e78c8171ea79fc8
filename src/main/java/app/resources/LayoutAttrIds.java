/*
 * Static tables of attribute ids and indexes for reading styled view attributes. The unnamed
 * arrays and value constants are fixed numbers set in the static block and in the field
 * declarations. The named entries point at the generated R.styleable arrays and indexes of the
 * imported R class, so they follow that class's resources.
 */
package app.resources;

import com.netease.android.cloudpc.R;

public final class LayoutAttrIds {
   public static final int[] idsA;
   public static final int[] idsC;
   public static final int[] idsE;
   public static final int[] idsG;
   public static final int[] idsJ;
   public static final int[] idsN;
   public static final int valueB = 1;
   public static final int valueD = 0;
   public static final int valueF = 0;
   public static final int valueH = 0;
   public static final int valueI = 1;
   public static final int valueK = 0;
   public static final int valueL = 1;
   public static final int valueM = 2;
   public static final int valueO = 0;
   public static final int valueP = 1;
   public static final int valueQ = 2;
   public static final int valueR = 3;

   static {
      idsA = new int[]{2130968827, 2130968828};
      idsC = new int[]{2130968629};
      idsE = new int[]{2130969138};
      idsG = new int[]{2130969483, 2130969484};
      idsJ = new int[]{2130968576, 2130968579, 2130968580};
      idsN = new int[]{2130968581, 2130968582, 2130968583, 2130968584};
   }
   /**
    * Each array and index pair goes together: obtainStyledAttributes takes the array, and a
    * TypedArray read uses the matching index, such as GamingSwitchView with
    * GamingSwitchView_switch_title.
    */
   public static final int[] GamingSwitchView = R.styleable.GamingSwitchView;
   public static final int GamingSwitchView_custom_type = R.styleable.GamingSwitchView_custom_type;
   public static final int GamingSwitchView_switch_description = R.styleable.GamingSwitchView_switch_description;
   public static final int GamingSwitchView_switch_title = R.styleable.GamingSwitchView_switch_title;
   public static final int[] iconTextView = R.styleable.iconTextView;
   public static final int iconTextViewIconSize = R.styleable.iconTextView_iconTextViewIconSize;
   /**
    * keyName, keyType, pressValue and registerEvent are indexes into the virtualButton array
    * declared further down.
    */
   public static final int keyName = R.styleable.virtualButton_keyName;
   public static final int[] keySelectorButton = R.styleable.keySelectorButton;
   public static final int keySelectorButtonKey = R.styleable.keySelectorButton_keySelectorButtonKey;
   public static final int[] keySelectorDPad = R.styleable.keySelectorDPad;
   public static final int keySelectorDPadTexts = R.styleable.keySelectorDPad_keySelectorDPadTexts;
   public static final int keyType = R.styleable.virtualButton_keyType;
   public static final int[] menuSeekBar = R.styleable.menuSeekBar;
   public static final int menuSeekBarMode = R.styleable.menuSeekBar_menuSeekBarMode;
   public static final int menuSeekBarTitle = R.styleable.menuSeekBar_menuSeekBarTitle;
   public static final int pressValue = R.styleable.virtualButton_pressValue;
   public static final int registerEvent = R.styleable.virtualButton_registerEvent;
   public static final int[] virtualButton = R.styleable.virtualButton;
}
