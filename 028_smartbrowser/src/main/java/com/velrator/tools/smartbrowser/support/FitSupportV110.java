package com.velrator.tools.smartbrowser.support;

import com.velrator.tools.smartbrowser.VelratorCom;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.api.downloadfile.ApiDownloadBinaryFile;
import com.velrator.tools.smartbrowser.docs.ANListMaker;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.ui.dialogs.Prompt;
import com.velrator.tools.smartbrowser.ui.dialogs.ZipDisclaimerDialog;
import com.velrator.tools.smartbrowser.utils.UtilDocInfo;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the FitSupport chain. It holds the region and account checks, the FIT document
 * filtering, the agent string and the plain download.
 */
class FitSupportV110
{

    /**
     * This is the base agent string. getAgent may append "_" plus a device name to it.
     */
    private static String STRING_AGENT_FIT = VelratorCom.STRING_AGENT_FIT;

    /**
     * Creates an instance of the FitSupport class.
     */
    public FitSupportV110()
    {
        return;
    }

    /**
     * Prompt Region Setting.
     * <p>
     * Opens the dialog box of the region setting.
     * </p>
     * 
     * @param shell
     *            Parent Shell.
     * @return true: Finish the setting false: Do not finish the setting
     */
    public boolean promptRegionSetting(final Shell shell)
    {
        final Prompt prompt = new Prompt();
        int regionIndex = prompt.promptRegionSetting(shell);
        // -1 means the region setting was not finished. Any other index counts as done.
        if (regionIndex == -1)
        {
            return false;
        }
        return true;
    }

    /**
     * Get the document list of related FIT used in your application.
     * <p>
     * The sample code, related to the retrieved document, contains the FIT module. <br>
     * This API Does not display dialog box for region settings. Therefore, an application should prompt for it.<br>
     * </p>
     * @param partNo
     *            The Part number . <br>
     *            e.g: R5F563L7MDDFQ#30
     * @param family
     *            Target device family.<br>
     *            e.g:R32C
     * @return An unsorted list of documents. an empty list if no data is present.
     * @throws SBCoreException
     *             If the acquisition fails.
     */
    public List<Document> getFitDocumentList(String partNo, String family)
        throws SBCoreException
    {

        // Both arguments are checked before the region, so a null argument is reported as
        // INVALID_ARGUMENT even when no region is set.
        if ((partNo == null) || (family == null))
        {
            throw (SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_ARGUMENT, null));
        }

        Prompt pro = new Prompt();
        // This only reads the stored region; a dialog must be shown beforehand, for example
        // through promptRegionSetting. -1 means no region is set.
        int regionIndex = pro.isCheckRegionSetting();
        if (regionIndex == -1)
        {
            throw (SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.REGION_NONE, null));
        }

        TargetMcuManager.TargetMcuInfo mcuInfo = new TargetMcuManager.TargetMcuInfo();
        mcuInfo.setFamilyName(family);
        // The part number is cut at the first lowercase "x" and then at the first "_". For
        // example, "R5F5631x_ABC" gives "R5F5631", while "R5F563L7MDDFQ#30" is kept whole. A part
        // number starting with "x" gives an empty device name.
        mcuInfo.setDeviceName(partNo.split("x")[0].split("_")[0]); //$NON-NLS-1$ //$NON-NLS-2$
        mcuInfo.setGroupName(""); //$NON-NLS-1$

        return getFitDocumentList(mcuInfo, regionIndex);
    }

    /**
     * 指定されたパラメータでアプリケーションノート等リストを取得し、<br>
     * サンプルコードが添付されFITに関連するドキュメントだけを返す。
     * 
     * @param mcuInfo
     *            対象MCUの情報
     * @param regionIndex
     *            対象のリージョンインデックス
     * @return ドキュメント情報のリスト
     * @throws SBCoreException
     *             要求されたパラメータでMCUの記事類が取得できない場合
     */
    private List<Document> getFitDocumentList(TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex)
        throws SBCoreException
    {

        // 50 is only the initial capacity. The list grows as needed.
        List<Document> fitDocList = new ArrayList<Document>(50);

        Date date = new Date();
        // Created through the overridable factory so that subclasses can supply another
        // ANListMaker.
        ANListMaker anListMaker = createANListMaker();

        List<Document> anList = anListMaker.makeDocumentListData(date, mcuInfo, regionIndex);

        for (Document an : anList)
        {
            // A document is kept only if it has attached sample code and is also marked as FIT.
            // The list keeps the order returned by makeDocumentListData.
            if (isAttachedSampleCode(an))
            {
                if (isRelatedToFIT(an, regionIndex))
                {
                    fitDocList.add(an);
                }
            }
        }

        return fitDocList;
    }

    /**
     * Protected factory hook used by getFitDocumentList. Overriding it changes where the
     * application-note list comes from.
     */
    protected ANListMaker createANListMaker()
    {
        return new ANListMaker();
    }

    /**
     * ドキュメント情報にサンプルコードが添付されているかどうかを判定する。
     * 
     * @param doc
     *            ドキュメント情報
     * @return true：サンプルコードが添付されている、false：サンプルコードが添付されていない
     */
    private boolean isAttachedSampleCode(Document doc)
    {
        if (doc.getIsSampleCode())
        {
            return true;
        }
        return false;
    }

    /**
     * ドキュメント情報がアプリケーション区分として「FIT」が設定されているかどうかを判定する。
     * 
     * @param doc
     *            ドキュメント情報
     * @return true：アプリケーション情報「FIT」が設定されている、false：アプリケーション情報「FIT」が設定されていない
     */
    private boolean isRelatedToFIT(Document doc, int regionIndex)
    {
        ArrayList<String> applicationInfoList = doc.getApplicationInfoList();
        // The FIT marker is taken from the document's own region. Each application-info entry must
        // match it exactly, with case counted.
        String condition = doc.getRegion().getAppInfoFIT();

        for (String data : applicationInfoList)
        {
            if (data.equals(condition))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Is displayed the MyVelrator settings dialog.
     * 
     * @param shell
     *            Parent Shell
     * @throws SBCoreException
     *             User has not finished the settings of the previous prompt.
     */
    public boolean promptMyVelratorSetting(final Shell shell)
        throws SBCoreException
    {
        Prompt prompt = new Prompt();

        // A region must already be set before the account dialog is shown. This method only checks
        // it and does not prompt for it.
        int regionIndex = prompt.isCheckRegionSetting();
        if (regionIndex == -1)
        {
            throw (SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.REGION_NONE, null));
        }

        // 地域設定完了済みが前提
        // 事前にpromptRegionSetting()をコールする
        return prompt.promptMyVelratorSetting(shell);
    }

    /**
     * Download FIT module(ZIP).
     * <p>
     * Specify an email address and password before executing the method.<br>
     * Enter an email address that is registered in the "myVelrator" and its password in the dialog box.
     * </p>
     * @param doc
     *            Document Information.<br>
     *            The ViewType of the document information requires "List".
     * @param zipFilePath
     *            Path of ZIP file to be downloaded.<br>
     *            The specified path is truncated when the file exists.
     * @throws SBCoreException
     *             File access failure
     */
    public void downloadFitModule(Document doc, String zipFilePath)
        throws SBCoreException
    {
        // A null device name leaves the agent string unchanged.
        String strAgent = getAgent(null);
        downloadFitModuleWithAgent(doc, zipFilePath, strAgent);
    }
    
    protected void downloadFitModuleWithAgent(Document doc, String zipFilePath, String strAgent)
        throws SBCoreException
    {
        // Arguments are checked before the account, so a null argument is reported before a
        // missing account.
        if ((doc == null) || (zipFilePath == null))
        {
            throw (SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_ARGUMENT, null));
        }

        Prompt prompt = new Prompt();

        // A stored myVelrator account is required. No dialog is shown here; promptMyVelratorSetting
        // must run first.
        if (prompt.isCheckMyVelratorSetting() == false)
        {
            throw (SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.UNKNOWN_MYRENESAS_ACCOUNT, null));
        }

        // The agent string travels into the download URL, so it shapes the request sent for the
        // ZIP.
        URL zipURL = UtilDocInfo.getSampleCodeZipUrl(doc, strAgent);
        File zipFile = new File(zipFilePath);
        // This resolves to the private URL/File overload, not back to the public String overload.
        downloadFitModule(zipURL, zipFile);
        return;
    }

    /**
     * FIT ZIPファイルをダウンロードする。<br>
     * 
     * @param zipURL
     *            ダウンロード対象ZIPのURL
     * @param zipFile
     *            書き出し対象ZIPファイル
     * @throws SBCoreException
     *             ダウンロード失敗
     */
    private void downloadFitModule(URL zipURL, File zipFile)
        throws SBCoreException
    {
        ApiDownloadBinaryFile downloadZIP = new ApiDownloadBinaryFile(zipURL, zipFile);
        downloadZIP.execute();
    }

    /**
     * FIT ModuleダウンロードAPI使用時の共通エージェント文字列を取得
     * 
     * @param mcuDeviceName
     *            MCUデバイス名（null/blankでの指定も可,null、blankなら従来のエージェント名で変化なし）
     * @return FIT ModuleダウンロードAPI使用時の共通エージェント文字列
     */
    protected String getAgent(String mcuDeviceName)
    {
        // MCUデバイス名が指定されていれば「_デバイス名」を末尾に付加する
        String strAgent = STRING_AGENT_FIT;
        // Only null and the empty string leave the agent unchanged. A string of spaces is still
        // appended, for example "_ ".
        if ((mcuDeviceName != null) && !mcuDeviceName.isEmpty())
        {
            // For example, "R5F563L7" gives the agent followed by "_R5F563L7".
            strAgent += String.format("_%s", mcuDeviceName); //$NON-NLS-1$
        }
        return strAgent;
    }

    /**
     * <!--ドキュメントのLicense Agreement HTMLをダイアログに表示する。-->
     * Displays the License Agreement HTML dialog.
     * 
     * @param doc
     *            Document Information.<br>
     *            The ViewType of the document information requires "List".
     * @param shell
     *            Parent Shell
     * @return Result.<br>
     *         true: The agreement is accepted<br>
     *         false: The agreement is not accepted.
     * @throws SBCoreException
     *             Failed to retrieve the URL
     */
    public boolean displayZipDisclaimer(Document doc, Shell shell)
        throws SBCoreException
    {
        URL htmlURL = UtilDocInfo.getZipDisclaimerUrl(doc);
        ZipDisclaimerDialog dlg = new ZipDisclaimerDialog(shell, htmlURL);
        // Any result other than OK, such as closing the dialog, counts as not accepted.
        if (dlg.open() != Window.OK)
        {
            // 「同意しない」が選択された場合
            return false;
        }
        return true;
    }
}
