package app.resources;

/**
 * Drawable resource ids as static final int literals. Using classes inline these values, so a
 * changed value reaches them only after they are recompiled.
 */
public final class DrawableIds {
   /**
    * Each upper-case entry from A to Z pairs with a Zero variant. A pair's ids are not adjacent,
    * for example drawableA 2131231258 and drawableAZero 2131231420, a gap of 162, so one id cannot
    * be derived from its partner.
    */
   public static final int drawableA = 2131231258;
   public static final int drawableAZero = 2131231420;
   public static final int drawableB = 2131231259;
   public static final int drawableBZero = 2131231421;
   public static final int drawableC = 2131231260;
   public static final int drawableCZero = 2131231422;
   public static final int drawableD = 2131231261;
   public static final int drawableDZero = 2131231423;
   public static final int drawableE = 2131231263;
   public static final int drawableEZero = 2131231426;
   public static final int drawableF = 2131231274;
   public static final int drawableFZero = 2131231433;
   public static final int drawableG = 2131231279;
   public static final int drawableGZero = 2131231435;
   public static final int drawableH = 2131231281;
   public static final int drawableHZero = 2131231436;
   public static final int drawableI = 2131231282;
   public static final int drawableIZero = 2131231441;
   public static final int drawableJ = 2131231283;
   public static final int drawableJZero = 2131231442;
   public static final int drawableK = 2131231285;
   public static final int drawableKZero = 2131231449;
   public static final int drawableL = 2131231286;
   public static final int drawableLZero = 2131231451;
   /**
    * Lower-case entries from A to V each have One and Zero variants. W to Z have only a Zero
    * variant, so a One variant exists only up to V.
    */
   public static final int drawableLowerA = 2131230867;
   public static final int drawableLowerAOne = 2131231499;
   public static final int drawableLowerAZero = 2131231310;
   public static final int drawableLowerB = 2131230868;
   public static final int drawableLowerBOne = 2131231500;
   public static final int drawableLowerBZero = 2131231314;
   public static final int drawableLowerC = 2131230870;
   public static final int drawableLowerCOne = 2131231503;
   public static final int drawableLowerCZero = 2131231317;
   public static final int drawableLowerD = 2131230886;
   public static final int drawableLowerDOne = 2131231504;
   public static final int drawableLowerDZero = 2131231319;
   public static final int drawableLowerE = 2131230887;
   public static final int drawableLowerEOne = 2131231524;
   public static final int drawableLowerEZero = 2131231320;
   public static final int drawableLowerF = 2131230890;
   public static final int drawableLowerFOne = 2131231536;
   public static final int drawableLowerFZero = 2131231321;
   public static final int drawableLowerG = 2131230891;
   public static final int drawableLowerGOne = 2131231544;
   public static final int drawableLowerGZero = 2131231329;
   public static final int drawableLowerH = 2131230898;
   public static final int drawableLowerHOne = 2131231555;
   public static final int drawableLowerHZero = 2131231344;
   public static final int drawableLowerI = 2131230909;
   public static final int drawableLowerIOne = 2131231562;
   public static final int drawableLowerIZero = 2131231346;
   public static final int drawableLowerJ = 2131230912;
   public static final int drawableLowerJOne = 2131231564;
   public static final int drawableLowerJZero = 2131231349;
   public static final int drawableLowerK = 2131230913;
   public static final int drawableLowerKOne = 2131231575;
   public static final int drawableLowerKZero = 2131231350;
   public static final int drawableLowerL = 2131230917;
   public static final int drawableLowerLOne = 2131231576;
   public static final int drawableLowerLZero = 2131231351;
   public static final int drawableLowerM = 2131230919;
   public static final int drawableLowerMOne = 2131231584;
   public static final int drawableLowerMZero = 2131231354;
   /**
    * Values jump here, from 2131230919 to 2131231035, so the ids are not consecutive across
    * letters. Entries are ordered by name, not by value.
    */
   public static final int drawableLowerN = 2131231035;
   public static final int drawableLowerNOne = 2131231659;
   public static final int drawableLowerNZero = 2131231355;
   public static final int drawableLowerO = 2131231055;
   public static final int drawableLowerOOne = 2131231716;
   public static final int drawableLowerOZero = 2131231356;
   public static final int drawableLowerP = 2131231079;
   public static final int drawableLowerPOne = 2131231717;
   public static final int drawableLowerPZero = 2131231359;
   public static final int drawableLowerQ = 2131231104;
   public static final int drawableLowerQOne = 2131231722;
   public static final int drawableLowerQZero = 2131231360;
   public static final int drawableLowerR = 2131231112;
   public static final int drawableLowerROne = 2131231962;
   public static final int drawableLowerRZero = 2131231361;
   public static final int drawableLowerS = 2131231138;
   public static final int drawableLowerSOne = 2131231965;
   public static final int drawableLowerSZero = 2131231362;
   public static final int drawableLowerT = 2131231139;
   public static final int drawableLowerTOne = 2131231967;
   public static final int drawableLowerTZero = 2131231363;
   public static final int drawableLowerU = 2131231141;
   public static final int drawableLowerUOne = 2131231973;
   public static final int drawableLowerUZero = 2131231364;
   public static final int drawableLowerV = 2131231142;
   public static final int drawableLowerVOne = 2131232349;
   public static final int drawableLowerVZero = 2131231369;
   public static final int drawableLowerW = 2131231239;
   public static final int drawableLowerWZero = 2131231416;
   public static final int drawableLowerX = 2131231246;
   public static final int drawableLowerXZero = 2131231417;
   public static final int drawableLowerY = 2131231250;
   public static final int drawableLowerYZero = 2131231418;
   public static final int drawableLowerZ = 2131231257;
   public static final int drawableLowerZZero = 2131231419;
   public static final int drawableM = 2131231287;
   public static final int drawableMZero = 2131231456;
   public static final int drawableN = 2131231288;
   public static final int drawableNZero = 2131231457;
   public static final int drawableO = 2131231289;
   public static final int drawableOZero = 2131231459;
   public static final int drawableP = 2131231290;
   public static final int drawablePZero = 2131231464;
   public static final int drawableQ = 2131231291;
   public static final int drawableQZero = 2131231468;
   public static final int drawableR = 2131231292;
   public static final int drawableRZero = 2131231469;
   public static final int drawableS = 2131231293;
   public static final int drawableSZero = 2131231474;
   public static final int drawableT = 2131231294;
   public static final int drawableTZero = 2131231478;
   public static final int drawableU = 2131231296;
   public static final int drawableUZero = 2131231489;
   public static final int drawableV = 2131231298;
   public static final int drawableVZero = 2131231490;
   public static final int drawableW = 2131231299;
   public static final int drawableWZero = 2131231491;
   public static final int drawableX = 2131231300;
   public static final int drawableXZero = 2131231492;
   public static final int drawableY = 2131231303;
   public static final int drawableYZero = 2131231493;
   public static final int drawableZ = 2131231306;
   public static final int drawableZZero = 2131231498;
}
