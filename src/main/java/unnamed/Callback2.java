/*
 * Receives a finish notice through onFinish and a result through onResult, which carries an error
 * string, an info string and an int code.
 */
package unnamed;

public interface Callback2 
{
    void onFinish();

    void onResult(String error, String info, int code);
}
