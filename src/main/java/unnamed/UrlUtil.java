package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class UrlUtil
{
	private static final String[] suffixes = { ".com", ".edu", ".net", ".org", ".cn" };
	
	/**
	 * 把url的host抠出来
	 * 
	 * @param	String	loc
	 * @return  String
	 */
	public static String getHost( String loc )
	{
		if( loc == null || loc.length() <= 0 )
		{
			return null;
		}
		// "//" 的位置
		int start = loc.indexOf("//");
		if(start < 0)
		{
			// 第一个字符是点时跳过它
			start = loc.charAt(0) == '.' ? 1 : 0;
		}
		else
		{
			// 跳过 "//"
			start += 2;
		}
		
		// 斜杠的位置
		int end = loc.indexOf('/', start);
		if( end < 0 ) end = loc.length();
		
		// 问号的位置
		int end2 = loc.indexOf('?', start);
		if( end2 < 0 ) end2 = loc.length();
		
		// 取最靠前的结束位置
		if( end2 < end ) end = end2;
		
		// 端口冒号的位置
		int port = loc.indexOf( ':', start );
		if( port < 0 ) port = loc.length();

		if( port < end ) end = port;
		return loc.substring( start, end );
	}
	
	public static void recordRequest( Hashtable statItems, String loc, byte type, int transfer, int cost, Hashtable bak )
	{
		// 不用统计，返回
		if( ( !PortalConfig.ready && !PortalConfig.dirty ) || statItems == null || loc == null )
		{
			return;
		}
		
		// 只统计HTTP请求
		int pos;
		if( !loc.startsWith("http://") && ( pos = loc.indexOf( "http://" ) ) > 0 )
		{
			loc = loc.substring( pos );
		}
		if( !loc.startsWith( "http://" ) )
		{
			return;
		}
		
		String host = UrlEncoder.normalize( loc );
		if( host.startsWith( "http://" ) )
		{
			host = host.substring( 7 );
		}
		
		byte mode = getIpType( host );
		
		// 不是IP地址时，合并带数字编号的子域名
		if( mode == 0 )
		{
			host = mergeNumberedHost( host );
		}
		
		StatItem item = null;
		
		if( PortalConfig.ready )
		{
			// 查找或者创建一个统计单元
			item = (StatItem)statItems.get( host );
			if( item == null )
			{
				// An unseen IPv4 host with type 3 ends the call here, before the backup table or
				// any counter is touched; a host already in the table is still counted.
				if( 1 == mode && 3 == type )
				{
					return;
				}
				item = new StatItem();
				item.name = host;
				statItems.put( host, item );
			}
		}
		
		StatItem backupItem = null;
		if( PortalConfig.dirty )
		{
			if( isWhitelisted( loc ) )
			{
				backupItem = (StatItem)bak.get( loc );
				if( backupItem == null )
				{
					// 将地址存入备份表里
					backupItem = new StatItem();
					backupItem.name = loc;
					bak.put( loc, backupItem );
				}
				// 增加流量
				backupItem.typeOne += transfer;
				backupItem.cost += cost;
			}
		}
		
		// When ready is false, item stays null, so every later use of it is guarded by ready as
		// well.
		if( PortalConfig.ready )
		{
			// 把耗时累加起来
			item.cost += cost;
		}
		
		switch( type )
		{
			case 1:
			{
				if( PortalConfig.ready )
				{
					item.typeOne += transfer;
				}
				break;
			}
			case 2:
			{
				if( PortalConfig.ready )
				{
					item.typeTwo += transfer;
				}
				break;
			}
			case 3:
			{
				if( PortalConfig.ready )
				{
					item.typeThree += transfer;
				}
				break;
			}
		}
	}
	
	/**
	 * Each call adds exactly one to typeOne of the URL's backup entry, creating the entry at zero
	 * first if needed.
	 */
	public static void recordHit( String loc, int hit, Hashtable backupItems )
	{
		// 不用统计，返回
		if( !PortalConfig.dirty || backupItems == null || loc == null )
		{
			return;
		}
		
		// 只统计HTTP请求
		int pos;
		if( !loc.startsWith("http://") && ( pos = loc.indexOf( "http://" ) ) > 0 )
		{
			loc = loc.substring( pos );
		}
		if( !loc.startsWith( "http://" ) )
		{
			return;
		}
		
		// 不在白名单中的地址不记录
		if( !isWhitelisted( loc ) )
		{
			return;
		}
		
		StatItem item = (StatItem)backupItems.get( loc );
		if( item == null )
		{
			item = new StatItem();
			item.name = loc;
			backupItems.put( loc, item );
		}
		
		// 增加点击次数
		item.typeOne ++;
	}
	
	/**
	 * Linear scan with exact, case-sensitive equals against each list entry; null entries are
	 * skipped, and a null or empty list means no match.
	 */
	private static boolean isWhitelisted( String loc )
	{
		// 取得白名单列表
		Vector list = PortalConfig.getBackupEntries();
		if( loc == null || list == null || list.size() == 0 )
		{
			return false;
		}
		
		Object obj;
		
		// 在白名单中查找地址
		int len = list.size();
	    for( int i = 0; i < len; i ++ )
	    {
	    	// 得到白名单项
	        obj = list.elementAt(i);
	        if( obj != null && loc.equals( obj ) )
	        {
	        	// 找到白名单项
	        	return true;
	        }
	    }
	    return false;
	}
	
	static byte getIpType( String loc )
	{
		if( loc == null )
		{
			return 0;
		}
		try
		{
			// 先把端口去掉
			int index = loc.indexOf(':');
			if( index > 0 )
			{
				loc = loc.substring(0, index);
			}
			// 检查前三段
			for( int i = 0; i < 3; i ++ )
			{
				index = loc.indexOf('.');
				if( index == -1 )
				{
					return 0;
				}
	
				int seg = Integer.parseInt( loc.substring( 0, index ) );
				
				//断定是不是IPv4地址
				if(seg > 255 || seg < 0)
				{
					return 0;
				}
				
				loc = loc.substring( index + 1 );
			}
			index = Integer.parseInt( loc );
			//断定是不是IPv4地址
			if(index > 255 || index < 0)
			{
				return 0;
			}
			return 1;
		}
		catch(Exception e)
		{
			// 无论何种异常都返回0
			return 0;
		}
	}
	
	private static String mergeNumberedHost( String loc )
	{
		/*
		 * 变换规则
		 * 1. 仅处理后缀为.qq.com的地址
		 * 2. 去掉后缀后剩余部分必须正好有一个.
		 * 3. 去掉这个.左边字符串结尾的数字，其它部分不变
		 * 4. 左边字符串为空或全是数字时不变换
		 * 例如 name123.sub.qq.com 变为 name.sub.qq.com
		 */
		String ret;
		int retLen;
		
		if( loc == null || (retLen = loc.length()) < 9 )
		{
			return loc;
		}
		
		ret = loc;
		
		String suffix = ".qq.com";
		String backup;		// 缓存字符
		
		int center = 0;		// 第一个.的位置
		int mark = 0;		// 最后一个.的位置
		
		if( !ret.endsWith( suffix ) )
		{
			return loc;
		}
		else
		{
			backup = ret.substring( 0, retLen - suffix.length() );
			if( ( center = backup.indexOf('.') ) <= 0 )
			{
				// 没有中间字段，不比较了
				return loc;
			}
			else
			{
				mark = backup.lastIndexOf('.');
				// mark differs from center exactly when the remainder holds more than one dot,
				// e.g. "a.b.c" plus the suffix is left alone.
				if( mark < center || mark != center )
				{
					// 只允许有一个.
					return loc;
				}
			}
		}
		
		
		// 1. 截取.左边的字符串并判空
		if( ( backup = backup.substring( 0, mark ) ) == null || backup.length() == 0 )
		{
			// 为空直接返回
			return ret;
		}
		
		// 2. 去掉.左边字符串结尾的数字
		int i;
		int len = backup.length();
		
		// Walks back over trailing digits; for "web12" i stops at 'b' (index 2), so cut 3 keeps
		// "web", while "99" leaves i at -1 and the host unchanged.
		for( i = len - 1; i >= 0 && backup.charAt( i ) >= '0' && backup.charAt( i ) <= '9'; i -- );
		
		int cut;
		// 找到了非数字字符的位置
		if( i >= 0 )
		{
			// 保留数字左边的，丢弃后面的
			cut = i + 1;
			backup = backup.substring( 0, cut );
		}
		else
		{
			// 全是数字，直接返回
			return ret;
		}
		
		// 3. 拼接.之后的部分和后缀
		backup = backup + loc.substring( mark, retLen - suffix.length() ) + suffix;
		
		// 4. 返回新字符
		return backup;
	}
}
