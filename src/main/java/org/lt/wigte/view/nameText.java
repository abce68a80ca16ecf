/*
 * Supplies random "action plus object" lines from fixed tables, along with a list of display
 * names. changindex picks an action/object index pair into the static index1/index2. initTextindex
 * and shiftTextindex copy these pairs into the rolling textindex window. drawActionText draws the
 * pair currently held in index1/index2.
 */
package org.lt.wigte.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class nameText {
	public static final String[] actionIndext={"刚刚进入","获得秘籍","获得极品","成功闯关至","押送巨额镖银","成功通过副本"
		};
	/**
	 * Row k holds the objects for action k, so each row must stay at the same position as its
	 * action in actionIndext.
	 */
	public static final String[][] actionText={{"游戏"},{"《洗髓经》","《九阴真经》","《紫霞神功》"},{"【七星玄铁剑】","【九天古铜刀】"},
		{"大雁塔10层"},{"成功"},{"【血战雁门关】","【聚贤庄】","【珍珑棋局】"
		}};
	/**
	 * Pairs with actionIndext by position: AutoScrollTextView draws the object after each action in
	 * that action's colour.
	 */
	public static final int[] textcolor={0xffffffff,0xfff6510f,0xffdf10f8,0xff15c31e,0xff15c31e,0xff15c31e
		};
	/**
	 * The pair picked by the last changindex call, shared by every caller and read by
	 * drawActionText.
	 */
	public static int index1=0;
	public static int index2=0;
	/**
	 * Stays null until initTextindex runs with len greater than zero, so shiftTextindex must not
	 * be called before that.
	 */
	public static int[][] textindex;
	public String[] data={"姬翼冰","姜景曜","洪翔宇","、、龙","晋寅佳","饶灵竹","盛阳曜","仇忆寒","¤小雪¤ ","马元枫","谷诗云","天龙、霸主  ","解苑天",
		"晋寅佳CC ","邢紫青","破处小和尚§","无敌神丐    ","慕容、王子  ","武逆乾坤    ","醉荭颜、浅殇",
		"\u857b嫣  ","柴鹏飞","狗系  ","¤冷漠¤","乔峰  ","邵永","破处小和尚  ",
		"强海露",
		"自在哥",
		"『苏晓兮』 ",
		"夜、情深依旧",
		"慕容￡王子  ",
		"慕容~心蕊 ",
		"DJMTWJ",
		"狗系草蛋    ",
		"丁春秋",
		"\u857b~嫣  ",
		"野狼  ",
		"泪^无痕  ",
		"酒肉苏乞儿  ",
		"\ue76c冷漠\ue76c",
		"§破处小和尚",
		"慕\u7a86玉儿￡  ",
		"¤笑我狂\ue76c",
		"『苏小兮』",
		"泪、无痕    ",
		"紫阳￡云\u6b92  ",
		"慕容￡§王子",
		"零度※狂热",
		"莫小咒^_^",
		"残、风",
		"Sat丶浮尘  ",
		"仇雪峰  ",
		"长孙天宇 ",
		"暴力、疯狂徒",
		"狼族、战狼",
		"公¤子¤萌 ",
		"酒肉＿苏乞儿",
		"￥破军￥   ",
		"惜、幼",
		"魔影§邪神  ",
		"&冷漠&",
		"零度狂热   ",
		"紫阳￡风\u6b92  ",
		"天弑「神」",
		"乳丨此迷人灬",
		"老衲！爱飘柔",
		"暴力、疯拳徒",
		"计思菱",
		"狼族、野狼 ",
		"慕慕玉儿￡ ",
		"骑着猪丿追\u5ad2",
		"公¤子¤萌¤",
		"雪、、儿  ",
		"『皇族天下』",
		"横行&霸道↓ ",
		"邱乐萱",
		"七世§怨侣\ue76c ",
		"雷光翼者",
		"佚之狐",
		"Sat丶傲天   ",
		"－霸道~小可 ",
		"莫俊侠",
		"玩玩而已    ",
		"爱^无痕、恨 ",
		"¤笑我狂  ",
		"￡无痕公子￡",
		"Mo、\u56ff\u56e2\u56dd  ",
		"唐斌 ",
		"皇甫妃儿",
		"逆风 ",
		"哥灬霸气十足",
		"小笨 ",
		"杀魔 ",
		"花夜蕾",
		"专杀秃驴 ",
		"至尊＆帝豪 ",
		"无色无味1",
		"丨丶小兮    ",
		"战神之王小飞",
		"我不会＠殇你",
		"¤黑狐¤ ",
		"战龙  ",
		"二公主、雪嫣",
		"天外！飞仙 ",
		"新手小和尚",
		"水中望月 ",
		"一休哥、    ",
		"丿￡凤￡灬丨",
		"扬雅霜",
		"*^@^*影     ",
		"郑醉薇",
		"寒花泪",
		"默默?倾所有 ",
		"半守心、挚爱",
		"看青蛙的星星",
		"沉昊天",
		"花和尚    ",
		"单晓槐  ",
		"吕凌寒",
		"花平夏",
		"@一品堂@",
		"夏侯元武 ",
		"¤慕容丶海¤",
		"那一抹、情殇",
		"陆竹",
		"芸迪 ",
		"粗茶淡饭",
		"‘毒龙至尊’",
		"夏侯雁枫",
		"魏妙旋",
		"情深§似海",
		"三年",
		"殇心灬汪绍",
		"邸元风",
		"「冰¤逝夜」",
		"毛毛雨  ",
		"柴波田阳"
		};
	public static void drawActionText(Canvas canvas, Paint paint, float xpoint, float ypoint, int i){
		canvas.drawText(actionIndext[index1], xpoint, ypoint,paint);
		// The object starts where the action ends, using the width measured with the same paint.
		canvas.drawText(actionText[index1][index2],xpoint+paint.measureText(actionIndext[index1]),ypoint, paint);
	}
	/**
	 * A len of zero or less leaves textindex as it was.
	 */
	public static void initTextindex(int len) {
		if(len>0){
			textindex=new int[len][2];
			for (int i = 0; i < len; i++) {
				changindex();
				textindex[i][0] = index1;
				textindex[i][1] = index2;
			}
		}
	}
	/**
	 * Drops row 0, moves each later row up one, then fills the last row with a fresh pair, so the
	 * window length never changes.
	 */
	public static void shiftTextindex(){
		for (int i = 1; i < textindex.length; i++) {
			textindex[i-1][0]=textindex[i][0];
			textindex[i-1][1]=textindex[i][1];
		}
		changindex();
		textindex[textindex.length-1][0]=index1;
		textindex[textindex.length-1][1]=index2;
	}
	public static void changindex() {
		Random random=new Random();
		// Half the time the result is action 0 with its only object. Otherwise, for example,
		// index1 = 1 gives an index2 from 0 to 2, always within that action's row.
		if(random.nextBoolean()){
			index1=0;
			index2=0;
		}else{
		index1 = random.nextInt(actionIndext.length);
		index2 = random.nextInt(actionText[index1].length);
		}
	}

}
