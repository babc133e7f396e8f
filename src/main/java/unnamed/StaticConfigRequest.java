/*
 * Carries three int settings, each -1 until set, and serializes them through the JceStruct writer
 * and reader under tags 0, 1 and 2.
 */
package unnamed;

/**
 * 静态配置请求结构
 *
 */
public final class StaticConfigRequest extends JceStruct
{
    public int mode;

    public int rate;

    public int limit;

    public StaticConfigRequest()
    {
        mode = -1;
        rate = -1;
        limit = -1;
    }

    @Override
    public final String getStructName()
    {
        return "MTT.StaticConfigReq";
    }

    @Override
    public final boolean equals(Object object)
    {
        // Two requests are equal when all three fields match under ValueCompare.intEquals.
        StaticConfigRequest quest = (StaticConfigRequest) object;
        if (ValueCompare.intEquals(mode, quest.mode)
                && ValueCompare.intEquals(rate, quest.rate)
                && ValueCompare.intEquals(limit, quest.limit)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void writeTo(DataWriter writer)
    {
        try {
            writer.write(mode, 0);
            writer.write(rate, 1);
            writer.write(limit, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void readFrom(DataReader reader)
    {
        try {
            // Each field is zeroed before its read. An exception is printed and swallowed, so the
            // failing field stays 0 and any later fields keep their previous values.
            mode = 0;
            mode = reader.read(mode, 0, true);
            rate = 0;
            rate = reader.read(rate, 1, true);
            limit = 0;
            limit = reader.read(limit, 2, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
