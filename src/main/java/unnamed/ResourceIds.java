/*
 * Holds integer ids as static final constants, all assigned once in the static initializer from
 * successive Codec.nextId calls. A constant's value therefore depends only on where its call sits
 * in that sequence, not on its name. Calls whose result is dropped still take up a place in the
 * sequence.
 */
package unnamed;

public final class ResourceIds
{

    /**
     * Declared without values so the compiler requires each to be assigned exactly once in the
     * static block below.
     */
    public static final int idA, idB, idC, idD;
    public static final int resE, resF, resG, resH;
    public static final int resI, resJ, resK, resL, resM;
    public static final int resN, resO, resP, resQ;
    public static final int resR, resS, resT;
    public static final int resU, resV, resW, resX;
    public static final int resY, resZ;
    public static final int resUpperA, resUpperB, resUpperC, resUpperD;
    public static final int resUpperE, resUpperF, resUpperG, resUpperH;
    public static final int guidRecord, dataRecord, settingsRecordName;
    public static final int trafficFlag, trafficPostBase, trafficTotalBase, trafficResetTime, trafficLastSum;
    public static final int urlHistoryFlag, urlHistoryCount, urlHistoryData;
    public static final int proxyType, totalBytes, postSize;
    public static final int themeMode, key1Count, key4Count, key7Count, key9Count, upCount, downCount;

    // ids are taken in sequence; the bare calls reserve ids that are not kept here
    static {
        // Order is the contract here: inserting, removing or reordering any call shifts the value
        // of every constant assigned after it.
        idA = Codec.nextId();
        idB = Codec.nextId();
        idC = Codec.nextId();
        idD = Codec.nextId();
        // Six results dropped in a row; removing them would change resE and every later constant.
        Codec.nextId();
        Codec.nextId();
        Codec.nextId();
        Codec.nextId();
        Codec.nextId();
        Codec.nextId();
        resE = Codec.nextId();
        resF = Codec.nextId();
        resG = Codec.nextId();
        resH = Codec.nextId();
        // One dropped result between resH and resI.
        Codec.nextId();
        resI = Codec.nextId();
        resJ = Codec.nextId();
        resK = Codec.nextId();
        resL = Codec.nextId();
        resM = Codec.nextId();
        // Three dropped results between resM and resN.
        Codec.nextId();
        Codec.nextId();
        Codec.nextId();
        resN = Codec.nextId();
        resO = Codec.nextId();
        // Single dropped results here and below keep resP, resR and resT at their places in the
        // sequence.
        Codec.nextId();
        resP = Codec.nextId();
        resQ = Codec.nextId();
        Codec.nextId();
        resR = Codec.nextId();
        resS = Codec.nextId();
        Codec.nextId();
        Codec.nextId();
        // From here to the end no call is dropped, so resT through downCount take consecutive
        // places in declaration order.
        resT = Codec.nextId();
        resU = Codec.nextId();
        resV = Codec.nextId();
        resW = Codec.nextId();
        resX = Codec.nextId();
        resY = Codec.nextId();
        resZ = Codec.nextId();
        resUpperA = Codec.nextId();
        resUpperB = Codec.nextId();
        resUpperC = Codec.nextId();
        resUpperD = Codec.nextId();
        resUpperE = Codec.nextId();
        resUpperF = Codec.nextId();
        resUpperG = Codec.nextId();
        resUpperH = Codec.nextId();
        // The record, traffic, history and setting ids follow the letter-named ids directly, so
        // adding a constant above this point moves all of them.
        guidRecord = Codec.nextId();
        dataRecord = Codec.nextId();
        settingsRecordName = Codec.nextId();
        trafficFlag = Codec.nextId();
        trafficPostBase = Codec.nextId();
        trafficTotalBase = Codec.nextId();
        trafficResetTime = Codec.nextId();
        trafficLastSum = Codec.nextId();
        urlHistoryFlag = Codec.nextId();
        urlHistoryCount = Codec.nextId();
        urlHistoryData = Codec.nextId();
        proxyType = Codec.nextId();
        totalBytes = Codec.nextId();
        postSize = Codec.nextId();
        themeMode = Codec.nextId();
        key1Count = Codec.nextId();
        key4Count = Codec.nextId();
        key7Count = Codec.nextId();
        key9Count = Codec.nextId();
        upCount = Codec.nextId();
        downCount = Codec.nextId();
    }
}
