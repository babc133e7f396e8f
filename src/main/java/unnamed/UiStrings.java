/*
 * Static table of interface strings looked up by integer index, plus placeholder substitution.
 * getString returns an entry as is. formatString replaces %U when given one parameter, or %0U, %1U
 * and so on when given several, and returns "E" if anything throws. replaceAll is the private
 * helper doing each substitution.
 */
package unnamed;

public final class UiStrings extends Object {
	/**
	 * Ids are positions in this array, so inserting or removing an entry shifts every later id;
	 * repeated texts still have distinct ids.
	 */
	private static final String strings[];
	
	static {
		strings = new String[] {
			"确定",
			"返回",
			"取消",
			"退出",
			"选择",
			"保存设置",
			"恢复默认",
			"发送",
			"打开",
			"复制",
			"清空输入",
			"历史输入",
			"小号",
			"中号",
			"大号",			
			"关闭",
			"显示",
			"屏蔽",
			"粘贴",
			"搜索",
			"空白页",
			"菜单",
			"后退",
			"前进[2键]",
			"清除",			
			"请输入地址",
			"请输入关键字",
			"提醒",
			"您点击的链接是一个下载链接，下载过程中手机可能会自动关闭程序，您是否要继续下载？",
			"下载网页失败...",
			"打开网页失败...",
			"网页打开失败...",
			"正在连接...",
			"正在下载...",
			"正在打开...",
			"打开",
			"存为书签",
			"快捷操作",
			"复制粘贴",
			"浏览设置",
			"帮助",
			"书签",
			"起始页",
			"网址",
			"历史记录",
			"刷新[8键]",
			"上滚屏[1键]",
			"下滚屏[4键]",
			"至页首[3键]",
			"至页尾[6键]",
			"取消全屏[*键]",
			"全屏显示[*键]",
			"查看书签",
			"提取本页信息",
			"复制本页文本",
			"复制本页网址",
			"复制选中网址",
			"字体大小",
			"页面图片",
			"智能预读",
			"错误",
			"超过输入框上限，粘贴失败",
			"提示",
			"点击确定后进行版本升级，此操作会造成本软件退出，进入wap下载流程。",
			"请输入正确的手机号码",
			"您不能发送空消息",
			"您输入的内容无效，请重新输入！",
			"短信发送成功",
			"短信发送失败",
			"重试",
			"您即将拨打电话至%U，确认要拨打么?",
			"您将发送短信到%U，确认要发送么",
			"复制内容成功",
			"不正确！",
			"确定是否删除选中的书签？",
			"不能删除默认的书签",
			"不能编辑默认书签",
			"书签已经存满，请返回书签列表删除书签。",
			"书签名重复，是否覆盖？",
			"转到",
			"删除",
			"新建",
			"编辑",
			"书签名称",
			"书签网址",
			"修改书签",
			"保存",
			"删除全部",
			"确定是否删除全部历史记录？",
			"网页历史访问记录",
			"没有历史记录",
			"提取结果",		
			"没有提取到信息",
			"发送短信",
			"拨打电话",
			"访问链接",
			"您打开的浏览器窗口已经达到上限，请关闭一些窗口后再打开",
			"窗口管理",
			"在新窗口打开",
			"向左切换[7键]",
			"向右切换[9键]",
			"关闭当前窗口",
			"关闭所有窗口",
			"添至书签",
			"流量统计",
			"本次流量：",
			"接收",
			"发送",
			"清空所有的流量统计，数据将无法恢复，是否继续？",
			"注：流量数据仅供参考",
			"清空",
			"累计流量：",
			"上次流量：",
			"统计起始于：",
			"操作说明",
			"官方网站",
			"反馈建议",
			"流量统计",
			"检查更新",
			"关于",
		"\n示例公司  版权所有\nCopyright @ 2010 Example.\nAll Rights Reserved.\n\n此版本适用于Java操作系统系列手机，对于在其他操作系统平台上使用本软件，出现的任何问题，示例公司不承担责任。本软件的下载、安装和使用完全免费，示例公司不收取任何费用，下载过程中产生的GPRS数据流量费用，由运营商收取。本软件的安装使用受《示例手机QQ浏览器软件许可服务协议》的约束。\n\n客服电话：000-0000000",
			"请输入地址：",			
			"窗口列表[#键]",
			"窗口列表",
			"详情",
			"一、快捷键说明\n长按方向键，光标加速移动。\n\n[手机QQ风格]\n1键：向上翻页\n2键：前进\n3键：页首\n4键：向下翻页\n5键：快捷菜单\n6键：页尾\n7键：左切窗口\n8键：刷新\n9键：右切窗口\n0键：更换皮肤\n*键：全屏\n\n[左右翻页风格]\n1键：快捷菜单\n2键：向上移动\n3键：右切窗口\n4键：向上翻页\n5键：确定\n6键：向下翻页\n7键：后退\n8键：向下移动\n9键：前进\n0键：起始页\n*键：刷新\n\n二、资费说明\n手机QQ浏览器上网产生的流量费用由当地运营商收取。各地区计费标准可能不同，请您咨询当地运营商了解详情。\n\n三、设置说明\n文字大小 ：网页内文字的大小。\n\n文字行距：网页内一行文字底部到另一行文字底部的间距。\n\n链接下划线：网页内链接文字底部加线。\n\n网页图片：网页内图片元素。设置为不显示，则会用灰色文字显示图片信息。\n\n时钟：屏幕底部显示当前时间。\n\n智能预读：当您浏览当前网页时，手机QQ浏览器会自动后台读取下一个网页，这样您进入下一个网页完全没有网络延时。\n\nCookies：Cookie是网站为了辨别用户身份而储存在手机的加密数据，建议允许Cookies。\n\n快捷键：您可以选择已预设的2套按键风格，分别是手机QQ风格、左右键翻页风格，每套按键风格对应不同的快捷键操作功能。",
			"清除记录",
			"清除记录",
			"历史记录",
			"Cookies",
			"页面缓存",
			"最常访问",
			"清除记录成功！",
			"系统设置",
			"皮肤设置",
			"刷新[*键]",
			"上滚屏[4键]",
			"下滚屏[6键]",
			"至页首",
			"至页尾",
			"向左切换",
			"向右切换[3键]",
			"前进[9键]",
			"取消全屏",
			"全屏显示",
			"快捷键设置",
			"手机QQ风格",
			"左右翻页风格",
			"使用Cookie",
			"使用",
			"不使用",
			"不显示",
			"显示下划线",
			"行间距",
			"系统时钟",
			"正在检查更新...",
			"您已安装最新版本,不需要更新。",
			"检查更新失败,请稍后重试。",
			"检查到新版本：",
			"更新时间",
			"文件大小",
			"查看详情",
			"复制选中文字",
			"复制图片网址",
			"查看更多..",
			"常用访问",
			"标准配色",
			"夜间模式",
			"未添加书签",
			"正在下载css...",
			"正在下载图片...",
			"是否全部选项恢复默认设置?",
			"同意",
			"关闭其它窗口",
			"推荐给好友",
			"嗨，我在用手机QQ浏览器，看新闻玩游戏非常方便，是免费的！推荐你也用一下",
			"上移",
			"下移",
			"移至页首",
			"移至页尾",
			"移动",
			"检查网络",
			"检查网络中",
			"检查网络正常",
			"网络不可用",
			"使用代理",
			"存储空间已满，保存书签失败，请及时清理磁盘数据",
			"保存书签失败，您的手机可能是未支持的机型",
			"载入中"
		};
	}
	
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private UiStrings() {
	}
		
	// Replaces every occurrence of from with to.
	private static String replaceAll(String text, String from, String to) {
		int start;
		do {
			// Each pass searches from the start of the rebuilt text, so "a%Ub%U" with from "%U"
			// and to "x" takes two passes, giving "axb%U" and then "axbx".
			start = text.indexOf(from);
			if (start >= 0) {
				text = new StringBuffer(text.substring(0, start)).append(to).
						append(text.substring(start + from.length())).toString();
			} else {
				// The loop only exits here; after a replacement start is non-negative, so the
				// while test always continues.
				break;
			}
		} while (start >= 0);
		return text;
	}
			
	/**
	 * No bounds check: an id outside the table throws ArrayIndexOutOfBoundsException to the
	 * caller, unlike formatString.
	 */
	public static String getString(final int id) {
		return strings[id];
	}
	
	public static String formatString(final int id, final String params[]) {
		try {
			String str = strings[id];
			if (params != null) {
				// With one parameter only the bare %U is replaced, so "to %U" with {"5"} gives "to
				// 5"; a %0U would stay untouched.
				if (params.length == 1) {
					str = replaceAll(str, "%U", params[0]);
				} else {
					// For each index i, params[i] replaces %iU, so {"a","b"} turns "%0U-%1U" into
					// "a-b". An empty array leaves the text unchanged, and a bare %U is never
					// filled on this path.
					for (int i = 0; i < params.length; i++) {
						str = replaceAll(str, new StringBuffer("%").append(i).append("U").toString(), 
								params[i]);
					}
				}
			}
			return str;
		} catch (Exception e) {
			// Any failure, such as an out-of-range id, is printed and falls through to the "E"
			// marker instead of propagating.
			e.printStackTrace();
		}		
		return "E";
	}
}
