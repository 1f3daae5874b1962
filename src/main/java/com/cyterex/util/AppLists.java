/*
 * Holds fixed package-name collections, paths under external storage and a color table as public
 * static members that other code reads directly. The three named sets and emptyPackages are
 * HashSet instances built once when the class is initialized, so a membership test is a single
 * contains call on an exact name. The three getter methods instead build a fresh ArrayList on
 * every call, and getCommonPackages appends the result of getOneTapPackages. The path strings are
 * computed from Environment at class initialization, so they reflect the storage location at that
 * moment. All of this state is reachable by any caller, and the sets can be changed at runtime.
 */
package com.cyterex.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Final class whose members are all static and which declares no constructor, so the compiler
 * supplies a public no-arg one; an instance would carry no state of its own, and everything is
 * reached through the class name.
 */
public final class AppLists {

    /**
     * Declared with the raw HashSet type, so element types are not checked when callers add to it
     * or read from it. The braces form an empty anonymous subclass, which leaves the set empty
     * until some caller adds to it. The field is final but the set is mutable, so any add or clear
     * through this reference is seen by every other user of AppLists.
     */
    public static final HashSet emptyPackages = new HashSet<String>() {
    };

    /**
     * 系统应用包名
     */
    public static final HashSet<String> systemPackages = new HashSet<String>() {
		{
            // The outer braces create an anonymous HashSet subclass and the inner braces are its
            // instance initializer, so these add calls run once when AppLists is initialized and
            // the set is complete before any caller can read the field. Entries are exact,
            // case-sensitive names, and contains matches only a whole string. The set stays
            // mutable, and any change made at runtime is shared by all callers for the rest of the
            // process.
            add("android.htc.china.location.service");
            add("android.process.acore");
            add("android.process.media");
            add("com.acquariusoft.UpdateMe");
            add("com.amap.android.location");
            add("com.android.CSDFunctionG");
            add("com.android.apps.tag");
            add("com.android.backupconfirm");
            add("com.android.bluetooth");
            add("com.android.browser");
            add("com.android.calculator2");
            add("com.android.calendar");
            add("com.android.camera");
            add("com.android.camera2");
            add("com.android.certinstaller");
            add("com.android.chrome");
            add("com.android.contacts");
            add("com.android.defcontainer");
            add("com.android.deskclock");
            add("com.android.dialer");
            add("com.android.documentsui");
            add("com.android.email");
            add("com.android.externalstorage");
            add("com.android.galaxy4");
            add("com.android.gallery3d");
            add("com.android.hwcamerahelp");
            add("com.android.incallui");
            add("com.android.inputmethod.latin");
            add("com.android.keyguard");
            add("com.android.location.fused");
            add("com.android.magicsmoke");
            add("com.android.mirror");
            add("com.android.mms");
            add("com.android.music");
            add("com.android.musicfx");
            add("com.android.nfc");
            add("com.android.onetimeinitializer");
            add("com.android.packageinstaller");
            add("com.android.pacprocessor");
            add("com.android.phone");
            add("com.android.printspooler");
            add("com.android.providers.applications");
            add("com.android.providers.calendar");
            add("com.android.providers.contacts");
            add("com.android.providers.downloads");
            add("com.android.providers.downloads.ui");
            add("com.android.providers.drm");
            add("com.android.providers.media");
            add("com.android.providers.partnerbookmarks");
            add("com.android.providers.settings");
            add("com.android.providers.telephony");
            add("com.android.providers.userdictionary");
            add("com.android.proxyhandler");
            add("com.android.quicksearchbox");
            add("com.android.sec.wfds.printplugin");
            add("com.android.settings");
            add("com.android.sharedstoragebackup");
            add("com.android.shell");
            add("com.android.smspush");
            // This name and several others in this set also appear in getProtectedPackages, so a
            // package can belong to both collections at once; nothing in this class decides which
            // one takes precedence.
            add("com.android.systemui");
            add("com.android.vending");
            add("com.android.vending.updater");
            add("com.android.voicedialer");
            add("com.android.vpndialogs");
            add("com.android.wallpaper.holospiral");
            add("com.android.wallpapercropper");
            add("com.arcsoft.burstshoteditor");
            add("com.arcsoft.burstshoteditor.animatedphoto");
            add("com.arcsoft.demo.piclear");
            add("com.arcsoft.picaction.app");
            add("com.arcsoft.picmovie");
            add("com.arcsoft.picturesbest.app");
            add("com.asksven.betterbatterystats_xdaedition");
            add("com.baidu.map.location");
            add("com.baidu.netdisk_ss");
            add("com.baidu.searchbox_samsung");
            add("com.campmobile.launcher");
            add("com.cleanmaster.mguard_cn");
            add("com.cleanmaster.sdk");
            add("com.coolpad.music");
            add("com.ctc.epush");
            add("com.cyanogenmod.lockclock");
            add("com.cyanogenmod.wallpapers");
            add("com.dsi.ant.plugins.antplus");
            add("com.dsi.ant.service.socket");
            add("com.gau.go.launcherex.gowidget.weatherwidget");
            add("com.gewaramoviesdk");
            add("com.google.android.apps.plus");
            add("com.google.android.backuptransport");
            add("com.google.android.calendar");
            add("com.google.android.configupdater");
            add("com.google.android.deskclock");
            add("com.google.android.feedback");
            add("com.google.android.gallery3d");
            add("com.google.android.gms");
            add("com.google.android.gsf");
            add("com.google.android.gsf.login");
            add("com.google.android.inputmethod.pinyin");
            add("com.google.android.location");
            add("com.google.android.onetimeinitializer");
            add("com.google.android.partnersetup");
            add("com.google.android.res.regulate.ca");
            add("com.google.android.setupwizard");
            add("com.google.android.talk");
            add("com.google.android.tts");
            // This short entry and the longer names below that start with it are separate members;
            // contains on a longer name never falls back to this shorter one, so each name that
            // should match must be listed in full.
            add("com.htc");
            add("com.htc.CustomizationSetup");
            add("com.htc.HTCSpeaker");
            add("com.htc.WifiRouter");
            add("com.htc.accessory");
            add("com.htc.album");
            add("com.htc.albummapview");
            add("com.htc.android.htcloglevel");
            add("com.htc.android.inputset.tppystldb");
            add("com.htc.android.inputset.tpzycjldb");
            add("com.htc.android.locationpicker");
            add("com.htc.android.qxdm2sd");
            add("com.htc.android.voicedictation");
            add("com.htc.android.worldclock");
            add("com.htc.aurora");
            add("com.htc.autobot");
            add("com.htc.backuprestore.sd");
            add("com.htc.bluetooth.le.profiles");
            add("com.htc.browsermodule.res");
            add("com.htc.china.videos");
            add("com.htc.cirmodule");
            add("com.htc.cloudstorage.drive");
            add("com.htc.cn.virtual");
            add("com.htc.contacts");
            add("com.htc.cs");
            add("com.htc.cs.pushclient");
            add("com.htc.demoflopackageinstaller");
            add("com.htc.dnatransfer");
            add("com.htc.drawingboard");
            add("com.htc.feed.local");
            add("com.htc.feed.socialfeedprovider");
            add("com.htc.feedback");
            add("com.htc.fmservice");
            add("com.htc.framework");
            add("com.htc.googledrive.glrplugin");
            add("com.htc.hfm");
            add("com.htc.htccnfilemanager");
            add("com.htc.htccompressviewer");
            add("com.htc.htccontacts.frisbee");
            add("com.htc.htccupd");
            add("com.htc.htcdialer");
            add("com.htc.htcdlnamiddlelayer");
            add("com.htc.htcpowermanager");
            add("com.htc.launcher.dummy");
            add("com.htc.launcher.fakescreen");
            add("com.htc.liveretouch");
            add("com.htc.lmw");
            add("com.htc.mms.backupagent");
            add("com.htc.musicvis");
            add("com.htc.opensense");
            add("com.htc.opensense.social");
            add("com.htc.photoenhancer");
            add("com.htc.plugin.news");
            add("com.htc.plugin.prismsearch");
            add("com.htc.provider.CustomizationSettings");
            add("com.htc.provider.settings");
            add("com.htc.providers.htcmessage");
            add("com.htc.providers.mediacollection");
            add("com.htc.providers.uploads");
            add("com.htc.reportagent");
            add("com.htc.resetnotify");
            add("com.htc.sdm");
            add("com.htc.shoebox.engine.relevance");
            add("com.htc.socialnetwork.googleplus");
            add("com.htc.socialnetwork.instagram");
            add("com.htc.socialnetwork.res");
            add("com.htc.socialnetwork.rss");
            add("com.htc.socialnetwork.wechatplugin");
            add("com.htc.soundprofile");
            add("com.htc.task.gtask");
            add("com.htc.taskmanager");
            add("com.htc.usage");
            add("com.htc.video");
            add("com.htc.videowidget.res");
            add("com.htc.weather.res");
            add("com.htc.wifidisplay");
            add("com.htc.zeroediting");
            add("com.huawei.android.globaldolbyeffect");
            add("com.huawei.android.gpms");
            add("com.huawei.android.hwlockscreen");
            add("com.huawei.android.pushagent");
            add("com.huawei.message");
            add("com.huawei.omacp");
            add("com.lbe.security.miui");
            add("com.lbe.security.su");
            add("com.letv.video.player");
            add("com.lge.clock");
            add("com.lge.sizechangable.weather");
            add("com.mediatek.omacp");
            add("com.milink.service");
            add("com.miui.weather2");
            add("com.miui.yellowpage");
            add("com.mostwantedapps.airgesture");
            add("com.nero.android.htc.sync.installer");
            add("com.noshufou.android.su");
            add("com.nxp.nfceeapi.service");
            add("com.qiyi.gameload");
            add("com.qiyi.video.htc");
            add("com.qualcomm.privinit");
            add("com.realvnc.mirrorlinksample");
            add("com.samsung.android.app.episodes");
            add("com.samsung.android.app.pinboard");
            add("com.samsung.android.app.storyalbumwidget");
            add("com.samsung.android.provider.smartclip");
            add("com.samsung.android.sdk.professionalaudio.utility.jammonitor");
            add("com.samsung.android.sdk.spenv10");
            add("com.samsung.groupcast");
            add("com.samsung.memo.link.wechat");
            add("com.samsung.topicwall");
            add("com.sec.android.app.clockpackage");
            add("com.sec.android.app.gamehub");
            add("com.sec.android.app.interactivekeyguardtutorial");
            add("com.sec.android.app.keyguard");
            add("com.sec.android.app.minimode.res");
            add("com.sec.android.app.myfiles");
            add("com.sec.android.app.samsungapps");
            add("com.sec.android.app.shealth");
            add("com.sec.android.app.sns3");
            add("com.sec.android.app.wallpaperchooser");
            add("com.sec.android.daemonapp");
            add("com.sec.android.daemonapp.ap.accuweather");
            add("com.sec.android.daemonapp.ap.sinastock.stockclock");
            add("com.sec.android.daemonapp.ap.yahoostock.stockclock");
            add("com.sec.android.favoriteappwidget");
            add("com.sec.android.gallery3d");
            add("com.sec.android.mmapp");
            add("com.sec.android.motions.settings.panningtutorial");
            add("com.sec.android.pagebuddynotisvc");
            add("com.sec.android.provider.badge");
            add("com.sec.android.provider.logsprovider");
            add("com.sec.android.providers.downloads");
            add("com.sec.android.providers.tasks");
            add("com.sec.android.sCloudBackupApp");
            add("com.sec.android.sCloudSyncSNote3");
            add("com.sec.android.scloud.quota");
            add("com.sec.android.service.cm");
            add("com.sec.android.service.health.sensor");
            add("com.sec.android.widgetapp.alarmclock");
            add("com.sec.android.widgetapp.alarmwidget");
            add("com.sec.android.widgetapp.analogclocksimple");
            add("com.sec.android.widgetapp.analogclockunique");
            add("com.sec.android.widgetapp.ap.hero.accuweather");
            add("com.sec.android.widgetapp.ap.hero.sinaweather");
            add("com.sec.android.widgetapp.ap.sinastock.stockclock");
            add("com.sec.android.widgetapp.ap.yahoostock.stockclock");
            add("com.sec.android.widgetapp.clockweather.clockwidget");
            add("com.sec.android.widgetapp.digitalclock");
            add("com.sec.android.widgetapp.digitalclock2x1");
            add("com.sec.android.widgetapp.dualclock");
            add("com.sec.android.widgetapp.dualclockanalog");
            add("com.sec.android.widgetapp.dualclockdigital");
            add("com.sec.android.widgetapp.dualclockdigital4x2");
            add("com.sec.android.widgetapp.stockclock");
            add("com.sec.android.widgetapp.weatherclock");
            add("com.sec.chaton");
            add("com.sec.msc.learninghub");
            add("com.sec.msc.nts.android.proxy");
            add("com.sec.pcw");
            add("com.sec.pcw.device");
            add("com.sec.phone");
            add("com.sec.providers.settingsearch");
            add("com.sec.spp.push");
            add("com.sohu.sohuvideohtc");
            add("com.sonyericsson.advancedwidget.clock");
            add("com.sonyericsson.digitalclockwidget");
            add("com.soul.manager");
            add("com.soul.tweak");
            add("com.stri.golfviewer");
            add("com.svox.pico");
            add("com.system.analytics.cpa");
            add("com.tencent.qqcamerahuawei");
            add("com.tencent.qqlive");
            add("com.tgrape.android.radar");
            add("com.tmobile.thememanager");
            add("com.trafficctr.miui");
            add("com.visionobjects.resourcemanager");
            add("com.vlingo.midas");
            add("com.wangpiao.htcPlugin");
            add("com.yk.player");
            add("com.yulong.android.appstock");
            add("com.yulong.android.contacts");
            add("com.yulong.android.coolmap");
            add("com.yulong.android.coolshow");
            add("com.yulong.android.ota");
            add("com.yulong.android.quickdial");
            add("com.yulong.android.show.retailmode");
            add("com.yulong.android.showwidget");
            add("com.yulong.android.videoplayer");
            add("com.yulong.android.wifihelper");
            add("com.zhangyue.newspaper");
            add("dopool.mango.video");
            add("eu.chainfire.supersu");
            add("flipboard.cn");
            add("htc.RebootWarning");
            add("org.cyanogenmod.launcher.home");
            add("org.cyanogenmod.wallpapers.photophase");
            add("org.simalliance.openmobileapi.service");
            add("tv.peel.samsung.app");
            add("venom.systemui.theme.BubbleBattery");
            add("venom.systemui.theme.GuageBattery");
            add("venom.systemui.theme.HoneyComb");
            add("venom.systemui.theme.blue.circle.battery");
            // The initializer ends after this line. The set's size equals the number of distinct
            // names added above, because add on a name already present leaves the set unchanged.
            add("viva.reader");
        }
    };

    /**
     * VPN类应用
     * 
     */
    public static final HashSet<String> vpnPackages = new HashSet<String>() {
		{
			// Filled once at class load by the same double-brace initializer as systemPackages,
			// and tested by exact package name. The set only records whether a name is listed, and
			// this first name is also in getProtectedPackages, so the two collections overlap.
			add("com.facebook.katana");
			add("com.github.shadowsocks");  //ss代理
			add("com.astrill.astrillvpn");  //翻墙
			add("com.jrzheng.supervpnfree"); //vpn
			add("net.openvpn.openvpn");
			add("com.easyovpn.easyovpn");    //ovpn
			add("org.hola");
			add("hotspotshield.android.vpn");
			add("com.freevpnintouch");
			add("com.aed.droidvpn");
			add("com.avast.android.vpn");
			// The initializer closes after this line. A later vpnPackages.add at runtime has the
			// same effect on contains as listing the name here, but only for the current process,
			// because the set is rebuilt from these literals on the next class load.
			add("free.vpn.unblock.proxy.vpnmaster");
		}
    };

    /**
     * 输入法类应用
     * 
     */
    public static final HashSet<String> inputMethodPackages = new HashSet<String>() {
		{
			// Built like the other sets. The order of these add calls has no effect, because
			// HashSet keeps no insertion order: iterating the set yields names in hash order, not
			// in the order written here.
			add("com.google.android.apps.handwriting.ime");
            add("com.iflytek.inputmethod.google");
			add("com.htc.sense.ime");
			add("com.sohu.inputmethod.sogou");
			add("com.emoji.keyboard.touchpal");
			add("com.linpusime_tc.android.linpus_tckbd");
			add("com.patterenlogics.malayalam_keyboard");
			add("com.htc.sense.ime.langpack.xchi");
			add("com.adamrocker.android.input.simeji");
          	// This name was already added earlier in this initializer, so HashSet.add returns
          	// false and the set's size and membership stay as they were.
          	add("com.linpusime_tc.android.linpus_tckbd");
            add("free.inputmethod.latin.perfectkeyboard");
            add("com.tencent.qqpinyin");
            add("com.asus.ime");
			add("com.emoji.coolkeyboard");
			add("com.emoji.Smart.Keyboard");
            add("com.emojifamily.emoji.keyboard.font.twitteremoji");
            add("com.qisiemoji.inputmethod");
            add("com.plantpurple.emojidom");
            add("com.emoji.Smart.ColorEmoji");
            add("emoji.keyboard.emoticonkeyboard");
            add("com.jb.emoji.gokeyboard");
            add("com.touchtype.swiftkey");
            // Also a repeat of an earlier entry in this set, so this add leaves the set unchanged
            // as well.
            add("com.qisiemoji.inputmethod");
            // Last entry. The set ends up holding fewer members than there are add calls above,
            // since the two repeated names count once each.
            add("com.cootek.smartinputv5");
		}
    };

    /**
     * 一键系统工具备份应用的路径
     */
    public static final String onetapBackupDir = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "onetapbackup" + File.separator;

    /**
     * 猎豹清理大师(国际版)备份应用的路径
     */
    public static final String cleanMasterBackupDir = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "cleanmaster/backup" + File.separator;

    /**
     * 猎豹清理大师(国内版)备份应用的路径
     */
    public static final String cleanMasterCnBackupDir = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "cleanmaster_cn/backup" + File.separator;

    /**
     * Unlike the backup directory strings above, this uses getPath rather than getAbsolutePath and
     * adds no trailing separator, so callers joining a child name must insert the separator
     * themselves. For an external directory of /sdcard this gives /sdcard, while onetapBackupDir
     * gives /sdcard/onetapbackup/. Like them, it is evaluated once at class initialization and is
     * not refreshed if the storage location changes later.
     */
    public static final String storagePath = Environment
            .getExternalStorageDirectory().getPath();

  /**
   * Public class-wide flag that starts false and that any code can change. It is neither volatile
   * nor guarded by a lock, so a value written on one thread has no guaranteed visibility on
   * another.
   */
  public static boolean enabled = false;

    /**
     * Returns a new one-element list on every call, so a caller may add to or remove from the
     * result without affecting later calls or the list that getCommonPackages builds.
     */
    public static List<String> getOneTapPackages(){
        List<String> list = new ArrayList<String>();
        list.add("com.cyterex.clean");
        return list;
    }

    /**
     * Builds a fresh list in a fixed order: the two names added here first, then every name from
     * getOneTapPackages. With the current contents the result has three entries, with the one-tap
     * package last, and any change to getOneTapPackages changes this result too.
     */
    public static List<String> getCommonPackages(){
        List<String> list = new ArrayList<String>();
        list.add("com.google.android.dialer");
        // This name is also in systemPackages, so a caller that checks both collections will find
        // it in each.
        list.add("com.android.mms");
        // Called after the two fixed names so that its entries follow them. addAll appends them in
        // the order returned and does not drop duplicates, so a name present in both lists would
        // appear twice in the result.
        List<String> packagesOneTap = getOneTapPackages();
        list.addAll(packagesOneTap);
        return list;
    }
    /**
     * Returns a new ArrayList of twelve fixed package names in insertion order on every call.
     * Because it is a List, contains on it is a linear scan and repeated names would be kept.
     * Several of these names are also in systemPackages and one is in vpnPackages, so being in
     * this list does not exclude being in those sets.
     */
    public static List<String> getProtectedPackages(){
        List<String> list = new ArrayList<String>();;

        list.add("com.tencent.mobileqq");

        list.add("com.facebook.katana");

        list.add("com.android.vending");

        list.add("com.android.email");

        list.add("com.tencent.mm");

        list.add("com.android.settings");

        list.add("com.pinterest");

        list.add("com.android.deskclock");

        list.add("com.android.calendar");

        list.add("com.android.systemui");

        list.add("com.google.android.apps.plus");

        list.add("com.google.android.gm");

        // The caller owns the returned list. Edits to it do not reach the next call, which
        // rebuilds the list from the same literals.
        return list;

    }

    // RGB 颜色表
    public static final int[][] colorTable = {
            {60, 130, 220},
            {59, 130, 218},
            {60, 130, 217},
            {57, 132, 211},
            {58, 131, 213},
            {56, 132, 209},
            {58, 131, 215},
            {54, 133, 203},
            {55, 133, 207},
            {53, 134, 201},
            {55, 133, 205},
            {52, 135, 196},
            {52, 134, 198},
            {50, 135, 192},
            {51, 135, 194},
            {49, 136, 187},
            {49, 136, 189},
            {47, 137, 183},
            {48, 137, 185},
            {46, 138, 181},
            {44, 139, 175},
            {44, 139, 176},
            {45, 138, 177},
            {43, 140, 170},
            {43, 139, 172},
            {42, 140, 168},
            {41, 140, 166},
            {40, 141, 163},
            {40, 141, 161},
            {38, 142, 157},
            {39, 142, 159},
            {37, 143, 153},
            {37, 143, 155},
            {35, 144, 149},
            {36, 143, 151},
            {34, 145, 144},
            {34, 144, 146},
            {33, 145, 142},
            {32, 145, 140},
            {31, 146, 137},
            {31, 146, 135},
            {30, 147, 133},
            {29, 147, 131},
            {28, 148, 129},
            {28, 148, 127},
            {27, 148, 125},
            {25, 149, 120},
            {25, 149, 120},
            {25, 150, 118},
            {24, 150, 116},
            {23, 150, 114},
            {22, 151, 111},
            {22, 151, 109},
            {21, 152, 107},
            {20, 152, 105},
            {19, 153, 103},
            {19, 153, 101},
            {18, 153, 99},
            {17, 154, 97},
            {16, 154, 94},
            {16, 155, 92},
            {15, 155, 90},
            {63, 153, 84},
            {56, 153, 85},
            {51, 153, 85},
            {45, 154, 86},
            {39, 154, 87},
            {80, 152, 82},
            {92, 152, 80},
            {98, 151, 79},
            {103, 151, 79},
            {74, 152, 82},
            {115, 151, 77},
            {121, 150, 76},
            {127, 150, 76},
            {133, 150, 75},
            {139, 150, 74},
            {150, 149, 73},
            {157, 149, 72},
            {162, 149, 71},
            {168, 148, 70},
            {174, 148, 70},
            {186, 148, 68},
            {192, 147, 67},
            {197, 147, 67},
            {204, 147, 66},
            {209, 147, 65},
            {221, 146, 64},
            {227, 146, 63},
            {233, 146, 62},
            {239, 145, 61},
            {244, 145, 61},
            {250, 145, 60},
            {249, 143, 60},
            {247, 139, 61},
            {248, 141, 61},
            {246, 136, 61},
            {250, 145, 60},
            {244, 132, 62},
            {242, 128, 62},
            {243, 130, 62},
            {241, 126, 62},
            {245, 134, 61},
            {236, 115, 64},
            {234, 111, 64},
            {240, 124, 63},
            {238, 119, 63},
            {237, 117, 63},
            {231, 105, 65},
            {230, 102, 65},
            {229, 100, 65},
            {228, 98, 66},
            {233, 109, 64},
            {221, 83, 67},
            {222, 85, 67},
            {226, 94, 66},
            {225, 92, 66},
            {224, 90, 67},
            {219, 79, 68},
            {218, 77, 68},
            {217, 75, 68},
            {216, 73, 69},
            {213, 67, 69},
            {210, 60, 70}
    };


}
