/*
 * Holds 35 literal arrays of attribute ids, attrSet01 to attrSet35, and constants named
 * attrSetNNIndexK whose value is always K, each picking element K of the array with the same set
 * number. A lookup pairs the two: attrSet03[attrSet03Index6] yields 2130969752, the last of that
 * array's seven entries. The index constants are interleaved rather than grouped by set, and
 * nothing is computed at run time. Every array lists its ids in strictly ascending order, so
 * inserting an id changes the element behind every index constant at or after that point in its
 * set.
 */
package app.prefs.keys;

/**
 * Attribute id sets for styled views and the indices of single attributes within each set.
 */
public final class StyleableAttrIds {
    /**
     * Every index constant is a compile-time constant, so Java copies its value into each class
     * that uses it, and a change here reaches those classes only when they are recompiled.
     */
    public static final int attrSet04Index5 = 5;
    /**
     * Position 40 of the 42 entries in attrSet05 holds 2130969652, and attrSet05Index41 below
     * reads 2130969661, the final entry.
     */
    public static final int attrSet05Index40 = 40;
    public static final int attrSet15Index19 = 19;
    public static final int attrSet31Index19 = 19;
    public static final int attrSet34Index28 = 28;
    public static final int attrSet04Index6 = 6;
    public static final int attrSet05Index41 = 41;
    public static final int attrSet15Index20 = 20;
    public static final int attrSet27Index0 = 0;
    public static final int attrSet31Index20 = 20;
    public static final int attrSet34Index29 = 29;
    public static final int attrSet04Index7 = 7;
    public static final int attrSet31Index21 = 21;
    public static final int attrSet34Index30 = 30;
    public static final int attrSet04Index8 = 8;
    public static final int attrSet06Index0 = 0;
    public static final int attrSet16Index0 = 0;
    public static final int attrSet28Index0 = 0;
    public static final int attrSet31Index22 = 22;
    public static final int attrSet34Index31 = 31;
    public static final int attrSet04Index9 = 9;
    public static final int attrSet06Index1 = 1;
    public static final int attrSet16Index1 = 1;
    public static final int attrSet28Index1 = 1;
    public static final int attrSet31Index23 = 23;
    public static final int attrSet34Index32 = 32;
    public static final int attrSet04Index10 = 10;
    public static final int attrSet06Index2 = 2;
    public static final int attrSet16Index2 = 2;
    public static final int attrSet28Index2 = 2;
    public static final int attrSet31Index24 = 24;
    public static final int attrSet34Index33 = 33;
    public static final int attrSet04Index11 = 11;
    public static final int attrSet06Index3 = 3;
    public static final int attrSet28Index3 = 3;
    public static final int attrSet31Index25 = 25;
    public static final int attrSet34Index34 = 34;
    public static final int attrSet04Index12 = 12;
    public static final int attrSet06Index4 = 4;
    /**
     * For attrSet17 the constants begin at position 1, which reads 2130968896, and go from 4
     * straight to 6, which reads 2130969426.
     */
    public static final int attrSet17Index1 = 1;
    public static final int attrSet28Index4 = 4;
    public static final int attrSet34Index35 = 35;
    public static final int attrSet04Index13 = 13;
    public static final int attrSet06Index5 = 5;
    public static final int attrSet17Index2 = 2;
    public static final int attrSet28Index5 = 5;
    public static final int attrSet32Index0 = 0;
    public static final int attrSet34Index36 = 36;
    public static final int attrSet04Index14 = 14;
    public static final int attrSet06Index6 = 6;
    public static final int attrSet17Index3 = 3;
    public static final int attrSet28Index6 = 6;
    public static final int attrSet32Index1 = 1;
    public static final int attrSet34Index37 = 37;
    public static final int attrSet04Index15 = 15;
    public static final int attrSet17Index4 = 4;
    public static final int attrSet28Index7 = 7;
    public static final int attrSet32Index2 = 2;
    public static final int attrSet34Index38 = 38;
    public static final int attrSet04Index16 = 16;
    public static final int attrSet07Index0 = 0;
    public static final int attrSet17Index6 = 6;
    public static final int attrSet28Index8 = 8;
    public static final int attrSet32Index3 = 3;
    public static final int attrSet34Index39 = 39;
    public static final int attrSet07Index1 = 1;
    public static final int attrSet17Index7 = 7;
    public static final int attrSet28Index9 = 9;
    public static final int attrSet32Index4 = 4;
    public static final int attrSet34Index40 = 40;
    public static final int attrSet05Index0 = 0;
    public static final int attrSet17Index8 = 8;
    public static final int attrSet32Index5 = 5;
    public static final int attrSet34Index41 = 41;
    public static final int attrSet05Index1 = 1;
    public static final int attrSet08Index0 = 0;
    public static final int attrSet17Index9 = 9;
    public static final int attrSet29Index0 = 0;
    public static final int attrSet32Index6 = 6;
    public static final int attrSet34Index42 = 42;
    public static final int attrSet05Index2 = 2;
    public static final int attrSet08Index1 = 1;
    public static final int attrSet29Index1 = 1;
    public static final int attrSet32Index7 = 7;
    public static final int attrSet34Index43 = 43;
    public static final int attrSet05Index3 = 3;
    public static final int attrSet08Index2 = 2;
    public static final int attrSet18Index0 = 0;
    public static final int attrSet29Index2 = 2;
    public static final int attrSet32Index8 = 8;
    public static final int attrSet34Index44 = 44;
    public static final int attrSet05Index4 = 4;
    public static final int attrSet18Index1 = 1;
    public static final int attrSet29Index3 = 3;
    public static final int attrSet32Index9 = 9;
    public static final int attrSet34Index45 = 45;
    public static final int attrSet05Index5 = 5;
    public static final int attrSet09Index0 = 0;
    public static final int attrSet18Index2 = 2;
    public static final int attrSet29Index4 = 4;
    public static final int attrSet32Index10 = 10;
    public static final int attrSet34Index46 = 46;
    public static final int attrSet05Index6 = 6;
    public static final int attrSet09Index1 = 1;
    public static final int attrSet18Index3 = 3;
    public static final int attrSet29Index5 = 5;
    /**
     * attrSet32 has 16 entries, and after position 10 its constants go to 12 and 14, which read
     * 2130969037 and 2130969622.
     */
    public static final int attrSet32Index12 = 12;
    public static final int attrSet34Index47 = 47;
    public static final int attrSet05Index7 = 7;
    public static final int attrSet18Index4 = 4;
    public static final int attrSet29Index6 = 6;
    public static final int attrSet32Index14 = 14;
    public static final int attrSet34Index48 = 48;
    public static final int attrSet05Index8 = 8;
    public static final int attrSet10Index0 = 0;
    public static final int attrSet18Index5 = 5;
    /**
     * Position 9 of attrSet29 reads 2130969573, and that set's constants run 0 to 6 and then 9 and
     * 10.
     */
    public static final int attrSet29Index9 = 9;
    public static final int attrSet34Index49 = 49;
    public static final int attrSet05Index9 = 9;
    public static final int attrSet10Index1 = 1;
    public static final int attrSet18Index6 = 6;
    public static final int attrSet29Index10 = 10;
    public static final int attrSet33Index0 = 0;
    public static final int attrSet34Index50 = 50;
    public static final int attrSet05Index10 = 10;
    public static final int attrSet18Index7 = 7;
    public static final int attrSet34Index51 = 51;
    public static final int attrSet05Index11 = 11;
    public static final int attrSet11Index0 = 0;
    public static final int attrSet18Index8 = 8;
    public static final int attrSet30Index0 = 0;
    /**
     * attrSet34 has 65 entries, the most of any set, and its constants span positions 0 to 54 and
     * 57 to 64, scattered through this list.
     */
    public static final int attrSet34Index0 = 0;
    public static final int attrSet34Index52 = 52;
    public static final int attrSet05Index12 = 12;
    public static final int attrSet18Index9 = 9;
    public static final int attrSet30Index1 = 1;
    public static final int attrSet34Index1 = 1;
    public static final int attrSet34Index53 = 53;
    public static final int attrSet05Index13 = 13;
    /**
     * attrSet12 has 11 entries, and positions 9 and 10 get constants here, reading 2130969127 and
     * 2130969234.
     */
    public static final int attrSet12Index9 = 9;
    public static final int attrSet30Index2 = 2;
    public static final int attrSet34Index2 = 2;
    public static final int attrSet34Index54 = 54;
    public static final int attrSet01Index0 = 0;
    public static final int attrSet05Index14 = 14;
    public static final int attrSet12Index10 = 10;
    public static final int attrSet19Index0 = 0;
    public static final int attrSet30Index3 = 3;
    public static final int attrSet34Index3 = 3;
    /**
     * Position 57 of attrSet34 reads 2130969559, the id right after the pair 2130969490 and
     * 2130969493 at positions 55 and 56.
     */
    public static final int attrSet34Index57 = 57;
    public static final int attrSet01Index1 = 1;
    public static final int attrSet05Index15 = 15;
    public static final int attrSet19Index1 = 1;
    public static final int attrSet30Index4 = 4;
    public static final int attrSet34Index4 = 4;
    public static final int attrSet34Index58 = 58;
    public static final int attrSet01Index2 = 2;
    public static final int attrSet05Index16 = 16;
    public static final int attrSet13Index0 = 0;
    public static final int attrSet30Index5 = 5;
    public static final int attrSet34Index5 = 5;
    public static final int attrSet34Index59 = 59;
    public static final int attrSet01Index3 = 3;
    public static final int attrSet05Index17 = 17;
    public static final int attrSet13Index1 = 1;
    public static final int attrSet20Index0 = 0;
    public static final int attrSet30Index6 = 6;
    public static final int attrSet34Index6 = 6;
    public static final int attrSet34Index60 = 60;
    public static final int attrSet01Index4 = 4;
    public static final int attrSet05Index18 = 18;
    public static final int attrSet13Index2 = 2;
    public static final int attrSet20Index1 = 1;
    public static final int attrSet30Index7 = 7;
    public static final int attrSet34Index7 = 7;
    public static final int attrSet34Index61 = 61;
    public static final int attrSet01Index5 = 5;
    public static final int attrSet05Index19 = 19;
    public static final int attrSet34Index8 = 8;
    public static final int attrSet34Index62 = 62;
    public static final int attrSet01Index6 = 6;
    public static final int attrSet05Index20 = 20;
    public static final int attrSet14Index0 = 0;
    public static final int attrSet21Index0 = 0;
    /**
     * attrSet31 climbs by one from 2130969590, except that 2130969613 is absent. Up to position 22
     * an entry is 2130969590 plus its index, and from 23 on it is 2130969591 plus its index, so
     * position 23 reads 2130969614.
     */
    public static final int attrSet31Index0 = 0;
    public static final int attrSet34Index9 = 9;
    public static final int attrSet34Index63 = 63;
    public static final int attrSet01Index7 = 7;
    public static final int attrSet05Index21 = 21;
    public static final int attrSet21Index1 = 1;
    public static final int attrSet31Index1 = 1;
    public static final int attrSet34Index10 = 10;
    public static final int attrSet34Index64 = 64;
    public static final int attrSet05Index22 = 22;
    public static final int attrSet15Index0 = 0;
    public static final int attrSet31Index2 = 2;
    public static final int attrSet34Index11 = 11;
    public static final int attrSet02Index0 = 0;
    public static final int attrSet05Index23 = 23;
    public static final int attrSet15Index1 = 1;
    public static final int attrSet22Index0 = 0;
    public static final int attrSet31Index3 = 3;
    public static final int attrSet34Index12 = 12;
    public static final int attrSet35Index0 = 0;
    public static final int attrSet02Index1 = 1;
    public static final int attrSet05Index24 = 24;
    public static final int attrSet15Index2 = 2;
    public static final int attrSet22Index1 = 1;
    public static final int attrSet31Index4 = 4;
    public static final int attrSet34Index13 = 13;
    public static final int attrSet35Index1 = 1;
    public static final int attrSet05Index25 = 25;
    public static final int attrSet15Index3 = 3;
    public static final int attrSet22Index2 = 2;
    public static final int attrSet31Index5 = 5;
    public static final int attrSet34Index14 = 14;
    public static final int attrSet35Index2 = 2;
    public static final int attrSet03Index0 = 0;
    public static final int attrSet05Index26 = 26;
    public static final int attrSet15Index4 = 4;
    public static final int attrSet31Index6 = 6;
    public static final int attrSet34Index15 = 15;
    public static final int attrSet03Index1 = 1;
    public static final int attrSet05Index27 = 27;
    public static final int attrSet15Index5 = 5;
    public static final int attrSet23Index0 = 0;
    public static final int attrSet31Index7 = 7;
    public static final int attrSet34Index16 = 16;
    public static final int attrSet03Index2 = 2;
    public static final int attrSet05Index28 = 28;
    public static final int attrSet15Index6 = 6;
    public static final int attrSet23Index1 = 1;
    public static final int attrSet31Index8 = 8;
    public static final int attrSet34Index17 = 17;
    public static final int attrSet03Index3 = 3;
    public static final int attrSet05Index29 = 29;
    public static final int attrSet15Index7 = 7;
    public static final int attrSet23Index2 = 2;
    public static final int attrSet31Index9 = 9;
    public static final int attrSet34Index18 = 18;
    public static final int attrSet03Index4 = 4;
    public static final int attrSet05Index30 = 30;
    public static final int attrSet15Index8 = 8;
    public static final int attrSet31Index10 = 10;
    public static final int attrSet34Index19 = 19;
    public static final int attrSet03Index5 = 5;
    public static final int attrSet05Index31 = 31;
    public static final int attrSet15Index9 = 9;
    public static final int attrSet24Index0 = 0;
    public static final int attrSet31Index11 = 11;
    public static final int attrSet34Index20 = 20;
    public static final int attrSet03Index6 = 6;
    public static final int attrSet05Index32 = 32;
    public static final int attrSet15Index10 = 10;
    public static final int attrSet24Index1 = 1;
    public static final int attrSet31Index12 = 12;
    public static final int attrSet34Index21 = 21;
    public static final int attrSet05Index33 = 33;
    public static final int attrSet15Index11 = 11;
    public static final int attrSet31Index13 = 13;
    public static final int attrSet34Index22 = 22;
    /**
     * attrSet04 has 18 entries, and its constants run from 0 to 16, where position 16 reads
     * 2130969490.
     */
    public static final int attrSet04Index0 = 0;
    public static final int attrSet05Index34 = 34;
    public static final int attrSet15Index12 = 12;
    public static final int attrSet25Index0 = 0;
    public static final int attrSet31Index14 = 14;
    public static final int attrSet34Index23 = 23;
    public static final int attrSet04Index1 = 1;
    public static final int attrSet05Index35 = 35;
    public static final int attrSet15Index13 = 13;
    public static final int attrSet25Index1 = 1;
    public static final int attrSet31Index15 = 15;
    public static final int attrSet34Index24 = 24;
    public static final int attrSet04Index2 = 2;
    public static final int attrSet05Index36 = 36;
    public static final int attrSet15Index14 = 14;
    public static final int attrSet25Index2 = 2;
    public static final int attrSet31Index16 = 16;
    public static final int attrSet34Index25 = 25;
    public static final int attrSet04Index3 = 3;
    public static final int attrSet05Index37 = 37;
    public static final int attrSet15Index15 = 15;
    public static final int attrSet31Index17 = 17;
    public static final int attrSet34Index26 = 26;
    public static final int attrSet04Index4 = 4;
    /**
     * Position 39 of attrSet05 reads 2130969523, and that set's constants cover 0 to 37 and 39 to
     * 41.
     */
    public static final int attrSet05Index39 = 39;
    public static final int attrSet15Index16 = 16;
    public static final int attrSet26Index0 = 0;
    public static final int attrSet31Index18 = 18;
    public static final int attrSet34Index27 = 27;
    /**
     * Eight ids, and attrSet01Index0 through attrSet01Index7 name every slot, so position 7 reads
     * 2130969571.
     */
    public static final int[] attrSet01 = {16842964, 16843919, 16844096, 2130968948, 2130968979, 2130969230, 2130969231, 2130969571};
    /**
     * Two ids, reached through attrSet02Index0 and attrSet02Index1.
     */
    public static final int[] attrSet02 = {2130969223, 2130969224};
    /**
     * Seven ids with constants for positions 0 to 6, where position 3 reads 2130969078.
     */
    public static final int[] attrSet03 = {2130968660, 2130968670, 2130968672, 2130969078, 2130969284, 2130969348, 2130969752};
    /**
     * 18 ids. Its last position, 17, holds 2130969493, paired with 2130969490 at 16, and that pair
     * recurs in several other sets at other positions.
     */
    public static final int[] attrSet04 = {16843039, 16843840, 2130968668, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968685, 2130968686, 2130968687, 2130969052, 2130969368, 2130969370, 2130969371, 2130969374, 2130969490, 2130969493};
    /**
     * 42 ids, the first seven smaller than 2130968748, with the pair 2130969490 and 2130969493 at
     * positions 37 and 38.
     */
    public static final int[] attrSet05 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968748, 2130968749, 2130968752, 2130968753, 2130968755, 2130968756, 2130968757, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968770, 2130968771, 2130968772, 2130968774, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968961, 2130969065, 2130969081, 2130969086, 2130969444, 2130969490, 2130969493, 2130969523, 2130969652, 2130969661};
    /**
     * Seven ids with constants for every position 0 to 6. 2130969487 at position 4 and 2130969530
     * at 6 reappear in attrSet16 at positions 1 and 2.
     */
    public static final int[] attrSet06 = {2130968747, 2130968766, 2130968767, 2130968768, 2130969487, 2130969529, 2130969530};
    /**
     * Two ids, 2130968785 at 0 and 2130968788 at 1.
     */
    public static final int[] attrSet07 = {2130968785, 2130968788};
    /**
     * Three ids, where position 1 holds 2130969276, the same id that attrSet26 holds alone at
     * position 0.
     */
    public static final int[] attrSet08 = {2130968786, 2130969276, 2130969488};
    /**
     * Two ids, each with its own index constant.
     */
    public static final int[] attrSet09 = {2130969153, 2130969154};
    /**
     * Two ids. Its first, 2130968677, is also the single entry of attrSet11, so attrSet10Index0
     * and attrSet11Index0 read the same id from different arrays.
     */
    public static final int[] attrSet10 = {2130968677, 2130968678};
    /**
     * One id, read only through position 0.
     */
    public static final int[] attrSet11 = {2130968677};
    /**
     * Eleven ids in ascending order, from 16842927 at position 0 to 2130969234 at position 10.
     */
    public static final int[] attrSet12 = {16842927, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969127, 2130969234};
    /**
     * Three ids with constants for 0 to 2, where position 2 reads 2130969049.
     */
    public static final int[] attrSet13 = {16843017, 16843264, 2130969049};
    /**
     * One id, 16843296, at position 0.
     */
    public static final int[] attrSet14 = {16843296};
    /**
     * 21 ids. The pair 2130969490 and 2130969493 sits at 17 and 18, and positions 19 and 20 read
     * 2130969573 and 2130969574.
     */
    public static final int[] attrSet15 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968668, 2130968669, 2130968860, 2130968948, 2130969080, 2130969082, 2130969084, 2130969085, 2130969087, 2130969088, 2130969444, 2130969490, 2130969493, 2130969573, 2130969574};
    /**
     * Three ids. 2130969487 sits here at position 1 but at 4 in attrSet06, so an index constant is
     * valid only with the array whose number it carries.
     */
    public static final int[] attrSet16 = {2130968746, 2130969487, 2130969530};
    /**
     * Ten ids, where position 0 reads 16843277 and position 9 reads 2130969783.
     */
    public static final int[] attrSet17 = {16843277, 2130968896, 2130968897, 2130968898, 2130968899, 2130969346, 2130969426, 2130969781, 2130969782, 2130969783};
    /**
     * Ten ids with constants for 0 to 9. Its first four match positions 1 to 4 of attrSet15, one
     * place lower here.
     */
    public static final int[] attrSet18 = {16843191, 16843192, 16843193, 16843194, 2130969111, 2130969120, 2130969121, 2130969128, 2130969129, 2130969133};
    /**
     * Holds the same two ids in the same order as attrSet20, yet each set has its own pair of
     * index constants.
     */
    public static final int[] attrSet19 = {2130968721, 2130969750};
    /**
     * Two ids, where attrSet20Index1 reads 2130969750.
     */
    public static final int[] attrSet20 = {2130968721, 2130969750};
    /**
     * Just the pair 2130969490 and 2130969493, which also appears at positions 16 and 17 in
     * attrSet04, 7 and 8 in attrSet29, and 55 and 56 in attrSet34.
     */
    public static final int[] attrSet21 = {2130969490, 2130969493};
    /**
     * Three ids with constants 0 to 2, and positions 1 and 2 match those of attrSet23.
     */
    public static final int[] attrSet22 = {16843958, 16844159, 2130969233};
    /**
     * Three ids, differing from attrSet22 only at position 0, which reads 16842804.
     */
    public static final int[] attrSet23 = {16842804, 16844159, 2130969233};
    /**
     * Two ids, 2130968787 at 0 and 2130969136 at 1.
     */
    public static final int[] attrSet24 = {2130968787, 2130969136};
    /**
     * Three ids, where position 2 reads 2130969688.
     */
    public static final int[] attrSet25 = {2130969340, 2130969578, 2130969688};
    /**
     * One id, also found at position 1 of attrSet08.
     */
    public static final int[] attrSet26 = {2130969276};
    /**
     * One id, 2130968684, reached through attrSet27Index0.
     */
    public static final int[] attrSet27 = {2130968684};
    /**
     * Ten ids climbing by one except for a step from 2130968859 to 2130968862, so position 5 reads
     * 2130968862.
     */
    public static final int[] attrSet28 = {2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866};
    /**
     * Eleven ids. Positions 0 to 6 run 2130968844 to 2130968850, and position 10 reads 2130969574.
     */
    public static final int[] attrSet29 = {2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130969490, 2130969493, 2130969573, 2130969574};
    /**
     * Eight ids with constants for every position, where position 7 reads 2130969282.
     */
    public static final int[] attrSet30 = {16843039, 2130968620, 2130968639, 2130968665, 2130968668, 2130968669, 2130968948, 2130969282};
    /**
     * 26 ids, and each position 0 to 25 has its own constant.
     */
    public static final int[] attrSet31 = {2130969590, 2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611, 2130969612, 2130969614, 2130969615, 2130969616};
    /**
     * 16 ids. The first twelve are smaller than 2130969037, the entry at position 12.
     */
    public static final int[] attrSet32 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969037, 2130969046, 2130969622, 2130969656};
    /**
     * One id, 2130969654, read at position 0.
     */
    public static final int[] attrSet33 = {2130969654};
    /**
     * 65 ids, the longest set. Position 5 reads 2130968698, and the last position, 64, reads
     * 2130969584.
     */
    public static final int[] attrSet34 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968980, 2130969060, 2130969061, 2130969062, 2130969063, 2130969068, 2130969069, 2130969070, 2130969071, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969393, 2130969394, 2130969395, 2130969408, 2130969409, 2130969410, 2130969490, 2130969493, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969582, 2130969583, 2130969584};
    /**
     * Three ids with constants 0 to 2. Position 0 reads 16842804, which also opens attrSet05 and
     * attrSet23.
     */
    public static final int[] attrSet35 = {16842804, 2130968959, 2130968960};
}
