/*
 * Runs the connection probe while holding the communicator's wait lock, so waiters on that lock
 * can go on only after the result is stored. It tries types 1, 2 and 3 in that order, or only type
 * 1 when the flag is false, stopping at the first success. It then saves the working type or falls
 * back to type 2, clears the detecting flag and wakes all waiters.
 */
package unnamed;

final class NetworkTester implements Runnable
{
	private HttpCommunicator communicator;
	private final Boolean tryAllTypes;

	NetworkTester( HttpCommunicator parent, Boolean flag )
	{
		communicator = parent;
		tryAllTypes = flag;
	}
	
	public final void run()
	{
		synchronized( HttpCommunicator.getWaitLock(communicator) )
		{
			int tryLoop = 3;
			int[] try_case = new int[3];
			try_case[0] = 1;
			try_case[1] = 2;
			try_case[2] = 3;
			
    		boolean valid = false;
    		int ntype = HttpCommunicator.getHttpProxyType();
    		long start = System.currentTimeMillis();
    		
    		if( !tryAllTypes.booleanValue() )
    		{
    			tryLoop = 1;
    		}
    		
			for( int i = 0; i < tryLoop; i ++ )
			{
				// The value from getHttpProxyType is always overwritten here, so the log line and
				// the saved type name the last type tried.
				ntype = try_case[ i ];
				// 做初步连接测试
				valid = HttpCommunicator.testConnect( communicator, ntype );
				HttpCommunicator.setProxyChecked( valid );
				// 连接成功就停止尝试
				if( valid )
				{
					break;
				}
			}
			
            if( Log.isEnabled() )
            {
            	long end = System.currentTimeMillis();
            	HttpCommunicator owner = communicator;
            	StringBuffer stringBuffer = new StringBuffer();
                owner.mLog.debug
                (
                	"HttpCommunicator", "testNetwork", 
                	stringBuffer
                	.append("costTime=")
                	.append(end - start)
                	.append(", isConnectSuccessed=")
                	.append(valid )
                	.append(", httpProxyType=")
                	.append(ntype)
                	.toString()
            	);
            }

            HttpCommunicator.setProxyChecked(valid );
			if( valid )
			{
				// 连接成功，记录可用的连接方式
				HttpCommunicator.updateProxyType(communicator, ntype);
			}
			else
			{
				// 所有连接方式都失败
		    	HttpCommunicator.fallbackProxyType( 2 );
			}
		    
			HttpCommunicator.clearDetecting(false);
			HttpCommunicator.getWaitLock( communicator ).notifyAll();
		}
	}
}
