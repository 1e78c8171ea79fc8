package app.ids;

/**
 * Holds compile-time int constants only. Every field is a constant expression, so Java copies its
 * value into each class that reads it. Editing a number here changes nothing in classes already
 * built against the old value until they are recompiled too. Because they are constants, these
 * fields can serve as case labels in a switch. Two fields that share a value cannot both be labels
 * in the same switch, so keep the values distinct when adding entries used that way.
 */
public final class ViewIds {
    /**
     * Each upper-case letter group lists its numbered entries first, then the unsuffixed entry.
     * Group A alone has a third numbered entry, A2.
     */
    public static final int viewIdA0 = 2131363005;
    public static final int viewIdA1 = 2131364018;
    public static final int viewIdA2 = 2131364568;
    public static final int viewIdA = 2131362249;
    public static final int viewIdB0 = 2131363063;
    public static final int viewIdB1 = 2131364019;
    public static final int viewIdB = 2131362256;
    public static final int viewIdC0 = 2131363070;
    public static final int viewIdC1 = 2131364020;
    public static final int viewIdC = 2131362258;
    public static final int viewIdD0 = 2131363106;
    public static final int viewIdD1 = 2131364022;
    public static final int viewIdD = 2131362275;
    public static final int viewIdE0 = 2131363107;
    public static final int viewIdE1 = 2131364030;
    public static final int viewIdE = 2131362276;
    public static final int viewIdF0 = 2131363109;
    public static final int viewIdF1 = 2131364057;
    public static final int viewIdF = 2131362292;
    public static final int viewIdG0 = 2131363114;
    public static final int viewIdG1 = 2131364058;
    public static final int viewIdG = 2131362294;
    public static final int viewIdH0 = 2131363117;
    public static final int viewIdH1 = 2131364059;
    public static final int viewIdH = 2131362346;
    public static final int viewIdI0 = 2131363143;
    public static final int viewIdI1 = 2131364060;
    public static final int viewIdI = 2131362349;
    public static final int viewIdJ0 = 2131363183;
    public static final int viewIdJ1 = 2131364076;
    public static final int viewIdJ = 2131362361;
    public static final int viewIdK0 = 2131363222;
    public static final int viewIdK1 = 2131364108;
    public static final int viewIdK = 2131362383;
    public static final int viewIdL0 = 2131363223;
    public static final int viewIdL1 = 2131364109;
    public static final int viewIdL = 2131362386;
    public static final int viewIdM0 = 2131363245;
    public static final int viewIdM1 = 2131364220;
    public static final int viewIdM = 2131362387;
    public static final int viewIdN0 = 2131363250;
    public static final int viewIdN1 = 2131364221;
    public static final int viewIdN = 2131362431;
    public static final int viewIdO0 = 2131363251;
    public static final int viewIdO1 = 2131364254;
    public static final int viewIdO = 2131362470;
    public static final int viewIdP0 = 2131363253;
    public static final int viewIdP1 = 2131364273;
    public static final int viewIdP = 2131362486;
    public static final int viewIdQ0 = 2131363283;
    public static final int viewIdQ1 = 2131364278;
    public static final int viewIdQ = 2131362516;
    public static final int viewIdR0 = 2131363284;
    public static final int viewIdR1 = 2131364280;
    public static final int viewIdR = 2131362517;
    public static final int viewIdS0 = 2131363320;
    public static final int viewIdS1 = 2131364283;
    public static final int viewIdS = 2131362541;
    public static final int viewIdT0 = 2131363326;
    public static final int viewIdT1 = 2131364284;
    public static final int viewIdT = 2131362544;
    public static final int viewIdU0 = 2131363346;
    public static final int viewIdU1 = 2131364285;
    public static final int viewIdU = 2131362558;
    public static final int viewIdV0 = 2131363398;
    public static final int viewIdV1 = 2131364300;
    public static final int viewIdV = 2131362566;
    public static final int viewIdW0 = 2131363490;
    public static final int viewIdW1 = 2131364311;
    public static final int viewIdW = 2131362570;
    public static final int viewIdX0 = 2131363491;
    public static final int viewIdX1 = 2131364324;
    public static final int viewIdX = 2131362574;
    public static final int viewIdY0 = 2131363494;
    public static final int viewIdY1 = 2131364330;
    public static final int viewIdY = 2131362575;
    public static final int viewIdZ0 = 2131363542;
    public static final int viewIdZ1 = 2131364335;
    public static final int viewIdZ = 2131362576;
    /**
     * Lower-case groups follow the same layout as the upper-case ones, with three numbered entries
     * (0, 1, 2) before the unsuffixed entry. Renaming a field breaks every reference to it at
     * compile time. Changing a value silently alters behaviour in every caller once it is
     * recompiled.
     */
    public static final int viewIdLowerA0 = 2131362577;
    public static final int viewIdLowerA1 = 2131363555;
    public static final int viewIdLowerA2 = 2131364338;
    /**
     * The unsuffixed lower-case entries have the smallest values in this class. Their order here
     * does not matter to Java, since each constant is independent.
     */
    public static final int viewIdLowerA = 2131361895;
    public static final int viewIdLowerB0 = 2131362578;
    public static final int viewIdLowerB1 = 2131363561;
    public static final int viewIdLowerB2 = 2131364339;
    public static final int viewIdLowerB = 2131361896;
    public static final int viewIdLowerC0 = 2131362579;
    public static final int viewIdLowerC1 = 2131363585;
    public static final int viewIdLowerC2 = 2131364351;
    public static final int viewIdLowerC = 2131361902;
    public static final int viewIdLowerD0 = 2131362580;
    public static final int viewIdLowerD1 = 2131363593;
    public static final int viewIdLowerD2 = 2131364369;
    public static final int viewIdLowerD = 2131361905;
    public static final int viewIdLowerE0 = 2131362581;
    public static final int viewIdLowerE1 = 2131363594;
    public static final int viewIdLowerE2 = 2131364395;
    public static final int viewIdLowerE = 2131361929;
    public static final int viewIdLowerF0 = 2131362582;
    public static final int viewIdLowerF1 = 2131363611;
    public static final int viewIdLowerF2 = 2131364409;
    public static final int viewIdLowerF = 2131361932;
    public static final int viewIdLowerG0 = 2131362584;
    public static final int viewIdLowerG1 = 2131363637;
    public static final int viewIdLowerG2 = 2131364412;
    public static final int viewIdLowerG = 2131361981;
    public static final int viewIdLowerH0 = 2131362585;
    public static final int viewIdLowerH1 = 2131363719;
    public static final int viewIdLowerH2 = 2131364416;
    public static final int viewIdLowerH = 2131361999;
    public static final int viewIdLowerI0 = 2131362587;
    public static final int viewIdLowerI1 = 2131363735;
    public static final int viewIdLowerI2 = 2131364421;
    public static final int viewIdLowerI = 2131362004;
    public static final int viewIdLowerJ0 = 2131362589;
    public static final int viewIdLowerJ1 = 2131363774;
    public static final int viewIdLowerJ2 = 2131364423;
    public static final int viewIdLowerJ = 2131362026;
    public static final int viewIdLowerK0 = 2131362591;
    public static final int viewIdLowerK1 = 2131363793;
    public static final int viewIdLowerK2 = 2131364427;
    public static final int viewIdLowerK = 2131362033;
    public static final int viewIdLowerL0 = 2131362592;
    public static final int viewIdLowerL1 = 2131363802;
    public static final int viewIdLowerL2 = 2131364431;
    public static final int viewIdLowerL = 2131362035;
    public static final int viewIdLowerM0 = 2131362593;
    public static final int viewIdLowerM1 = 2131363863;
    public static final int viewIdLowerM2 = 2131364440;
    public static final int viewIdLowerM = 2131362039;
    public static final int viewIdLowerN0 = 2131362594;
    public static final int viewIdLowerN1 = 2131363871;
    public static final int viewIdLowerN2 = 2131364441;
    public static final int viewIdLowerN = 2131362057;
    public static final int viewIdLowerO0 = 2131362595;
    public static final int viewIdLowerO1 = 2131363882;
    public static final int viewIdLowerO2 = 2131364442;
    public static final int viewIdLowerO = 2131362079;
    public static final int viewIdLowerP0 = 2131362596;
    public static final int viewIdLowerP1 = 2131363904;
    public static final int viewIdLowerP2 = 2131364443;
    public static final int viewIdLowerP = 2131362081;
    public static final int viewIdLowerQ0 = 2131362599;
    public static final int viewIdLowerQ1 = 2131363931;
    public static final int viewIdLowerQ2 = 2131364446;
    public static final int viewIdLowerQ = 2131362113;
    public static final int viewIdLowerR0 = 2131362602;
    public static final int viewIdLowerR1 = 2131363934;
    public static final int viewIdLowerR2 = 2131364467;
    public static final int viewIdLowerR = 2131362117;
    public static final int viewIdLowerS0 = 2131362612;
    public static final int viewIdLowerS1 = 2131363986;
    public static final int viewIdLowerS2 = 2131364469;
    public static final int viewIdLowerS = 2131362131;
    public static final int viewIdLowerT0 = 2131362616;
    public static final int viewIdLowerT1 = 2131363987;
    public static final int viewIdLowerT2 = 2131364485;
    public static final int viewIdLowerT = 2131362141;
    public static final int viewIdLowerU0 = 2131362617;
    public static final int viewIdLowerU1 = 2131363989;
    public static final int viewIdLowerU2 = 2131364518;
    public static final int viewIdLowerU = 2131362206;
    public static final int viewIdLowerV0 = 2131362618;
    public static final int viewIdLowerV1 = 2131364010;
    public static final int viewIdLowerV2 = 2131364554;
    public static final int viewIdLowerV = 2131362207;
    public static final int viewIdLowerW0 = 2131362619;
    public static final int viewIdLowerW1 = 2131364011;
    public static final int viewIdLowerW2 = 2131364555;
    public static final int viewIdLowerW = 2131362221;
    public static final int viewIdLowerX0 = 2131362620;
    public static final int viewIdLowerX1 = 2131364012;
    public static final int viewIdLowerX2 = 2131364560;
    public static final int viewIdLowerX = 2131362222;
    public static final int viewIdLowerY0 = 2131362622;
    public static final int viewIdLowerY1 = 2131364013;
    public static final int viewIdLowerY2 = 2131364562;
    public static final int viewIdLowerY = 2131362234;
    public static final int viewIdLowerZ0 = 2131362623;
    public static final int viewIdLowerZ1 = 2131364014;
    public static final int viewIdLowerZ2 = 2131364565;
    public static final int viewIdLowerZ = 2131362239;
}
