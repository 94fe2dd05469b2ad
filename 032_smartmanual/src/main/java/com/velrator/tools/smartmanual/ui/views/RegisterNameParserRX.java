/*
 * Splits a dotted register name of the form module.register, module.register.BIT.bit or a buffer
 * variant into module, register and bit symbols, and builds such names back from symbols.
 * parseRegisterName splits the text on dots, classifies it through getRegisterNameDataType, then
 * fills a RegisterNameData whose register part is resolved by the inner DBRegisterSymbolName. That
 * resolver maps an array form such as NAME[index] to the matching symbol stored in the manual
 * database for the MCU group passed to the constructor. The makeRegisterName overloads ignore
 * their mode argument and only join symbols with dots.
 */
package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.localDBManager.Register;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;

import java.util.List;

public class RegisterNameParserRX extends RegisterNameParser
{
    /* ==========================================================================
     * フィールド
     * ========================================================================== */
    private String strTargetMcuGroup;

    /* ==========================================================================
     * コンストラクター
     * ========================================================================== */
    public RegisterNameParserRX( String targetMcuGroup )
    {
        // The MCU group is kept for every database lookup made while resolving register symbols,
        // and is passed unchanged to SearchManualWrapper.
        strTargetMcuGroup = targetMcuGroup;
    }

    /* ==========================================================================
     * プライベートメソッド
     * ========================================================================== */
    /**
     * DBに登録されているレジスタシンボル名を求める
     * @param moduleSymbol
     * @param registerSymbol
     * @return DBレジスタシンボル名
     */
    private String getDBRegisterSymbolName(String moduleSymbol, String registerSymbol)
    {
        // A new resolver is built on each call, so an array-form symbol triggers a new database
        // query every time; nothing is cached.
        DBRegisterSymbolName dbRegisterSymbolName
            = new DBRegisterSymbolName(strTargetMcuGroup, moduleSymbol, registerSymbol);

        return dbRegisterSymbolName.getDBRegisterSymbolName();
    }

    /**
     * ユニオン要素かどうかを判定する。
     * @param   ele3
     * @return  判定結果
     */
    private boolean isValidUnionElement(String ele3) {
        // 和集合(union)要素
        String eleU = ele3.toUpperCase(java.util.Locale.ENGLISH);
        // The match ignores letter case, so "byte", "Word" and "LONG" all count as union elements,
        // while any other text does not.
        if ( "BYTE".equals(eleU)
          || "WORD".equals(eleU)
          || "LONG".equals(eleU)
           ) {
            return true;
        }
        return false;
    }

    /**
     * ユニオン構成要素かどうかを判定する。
     * @param   ele3   3番目要素
     * @param   ele4   4番目要素
     * @return  判定結果
     */
    private boolean isValidUnionPosElement( String ele3, String ele4 ) {
        // 和集合の要素名
        String ele3U = ele3.toUpperCase(java.util.Locale.ENGLISH);

        String ele4U = ele4.toUpperCase(java.util.Locale.ENGLISH);
        // Only BYTE and WORD take a position suffix: BYTE accepts H, L, HH, LL, HL and LH, WORD
        // only H and L, and LONG or any other third element gives false, e.g. WORD with HH is
        // false.
        if ( "BYTE".equals(ele3U) ) {
            if ( "H".equals(ele4U) 
              || "L".equals(ele4U)
              || "HH".equals(ele4U)
              || "LL".equals(ele4U)
              || "HL".equals(ele4U)
              || "LH".equals(ele4U)) {
                return true;
            }
        } else if ( "WORD".equals(ele3U) ) {
            if ( "H".equals(ele4U) 
              || "L".equals(ele4U)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ビット要素かどうかを判定する。
     * @param   ele3   要素
     * @return  判定結果
     */
    private boolean isBitElement(String ele3) {
        String eleU = ele3.toUpperCase(java.util.Locale.ENGLISH);
        // B, BI and BIT in any letter case count as the bit marker, so "ICU.IER03.bi.IEN0" is
        // classified like the BIT form.
        if ( "B".equals(eleU)
          || "BI".equals(eleU)
          || "BIT".equals(eleU)
           ) {
            return true;
        }
        return false;
    }




    /**
     * 分割された文字列の配列から登録名のデータ種別を求めます。
     * @param segments
     * @return 登録名のデータ種別
     */
    private RegisterNameData.RegisterNameDataType getRegisterNameDataType( String[] segments )
    {
        // The segment count is checked first, then which segments are empty and whether the third
        // or fourth is a bit or union marker; any count outside 1 to 5 is invalid.
        RegisterNameData.RegisterNameDataType dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
        // 分割文字列の個数が1
        if ( segments.length == 1 ) /* 1 */
        {
            // 1つ目のトークンが空文字列なら、「無効」と判定
            if ( segments[0].isEmpty() ) {
                // Because the split keeps empty segments, an empty or blank name arrives as a
                // single empty segment and is rejected here.
                dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
            } else { // 1つ目要素が空じゃない
                // モジュールレベルと判定
                dataType = RegisterNameData.RegisterNameDataType.RDTYPE_MODULE;
            }
        }
        else if ( segments.length == 2 ) /* 2 */
        {
            // 1つ目のトークンが空文字列なら、「無効」と判定
            if ( segments[0].isEmpty() ) {
                // Only the module segment is checked, so "MOD." with an empty register segment
                // still classifies as a register.
                dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
            } else { // 1つ目のトークンが空文字列ではない場合
                // レジスタレベルと判定
                dataType = RegisterNameData.RegisterNameDataType.RDTYPE_REGISTER;
            }
        }
        else if ( segments.length == 3 ) /* 3 */
        {
            // 1つ目、または2つ目のトークンが空文字列なら、「無効」と判定
            if ( segments[0].isEmpty() || segments[1].isEmpty() ) {
                dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
            }
            else
            {   // 3つ目のトークンが空文字列ではなく、ビット要素でもない場合
                // Examples: "PORT0.PODR.BYTE" takes the union branch as a register, "CAN0.MB0.ID"
                // becomes a buffer-register mix, and "A.B.BIT" or "A.B." go to the else branch as
                // a buffer-register-bit mix.
                if (    segments[2].isEmpty() == false
                    && isBitElement(segments[2]) == false
                ) {
                    if ( isValidUnionElement(segments[2]) == true ) {
                        // レジスタレベルと判定
                        dataType = RegisterNameData.RegisterNameDataType.RDTYPE_REGISTER;
                    } else {
                        if ( (isValidUnionElement(segments[2]) == false)
                          && (isBitElement(segments[2]) == false) ) {
                            dataType = RegisterNameData.RegisterNameDataType.RDTYPE_MIX_OF_BUFFER_REGISTER;
                        } else {
                            dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
                        }}
                } else {
                    // バッファ - レジスタ - B の場合
                    dataType = RegisterNameData.RegisterNameDataType.RDTYPE_MIX_OF_BUFFER_REGISTER_BIT;
                }
            }
        }
        else if ( segments.length == 4 ) /* 4 */
        {
            // 1つ目、または2つ目のトークンが空文字列なら、「無効」と判定
            if ( segments[0].isEmpty() || segments[1].isEmpty() ) {
                // When module and register are present, the tests below run in order: a bit marker
                // in the third segment wins over the union test, which wins over the buffer-bit
                // test. E.g. "ICU.IER03.BIT.IEN0" is a bit, "MTU.TGRA.WORD.H" a register,
                // "CAN0.MB0.ID.BIT" a buffer bit and "A.B.C.D" invalid.
                dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
            }
            else
            {
                // 3つ目のトークンがビット要素なら
                if ( isBitElement(segments[2]) == true ) {
                    // ビットとして判定
                    dataType = RegisterNameData.RegisterNameDataType.RDTYPE_BIT;
                }
                // 3つ目のトークンが和集合で、かつ4つ目のトークンがその構成要素の場合
                else if ( isValidUnionPosElement(segments[2], segments[3]) == true ) {
                    // レジスタレベルと判定
                    dataType = RegisterNameData.RegisterNameDataType.RDTYPE_REGISTER;
                }
                // 3つ目のトークンが空文字列ではなく、かつ4つ目のトークンがビット要素だった場合は、
                // もしくは4つ目のトークンが空文字列だった場合
                else if ( (segments[2].isEmpty() == false && isBitElement(segments[3]) == true)
                            || ( segments[3].isEmpty() )
                ) {
                    // バッファ - ビットとして判定
                    dataType = RegisterNameData.RegisterNameDataType.RDTYPE_MIX_OF_BUFFER_BIT;
                } else {
                    // 「無効」と判定
                    dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
                }
            }
        }
        else if ( segments.length == 5 ) /* 5 */
        {
            // 1つ目～4つ目のいずれかのトークンが空文字列なら、「無効」と判定
            if (    segments[0].isEmpty()
                || segments[1].isEmpty()
                || segments[2].isEmpty()
                || segments[3].isEmpty()
            ) {
                // The first four segments must be present but the fifth may be empty, so
                // "A.B.C.BIT." is still a buffer bit, with an empty bit symbol;
                // "CAN0.MB0.ID.BIT.X" gives register part MB0.ID and bit X.
                dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
            }
            else
            {
                // ４番目がビット要素
                if ( isBitElement(segments[3])) {
                    dataType = RegisterNameData.RegisterNameDataType.RDTYPE_MIX_OF_BUFFER_BIT;
                } else {
                    dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
                }
            }
        }
        else /* 1 ～ 5 以外 */
        {
            // 「無効」と判定
            dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
        }
        return dataType;
    }

    /* ==========================================================================
     * パブリックメソッド（実装）
     * ========================================================================== */
    /**
     * デバイス依存のレジスタ名称文字列からモジュール/レジスタ/ビットのそれぞれのラベルを解析して取り出し、RegisterNameData とします。
     * @param registerName  入力パラメータ  レジスタ名称文字列
     * @param parseType     入力パラメータ  レジスタ名称文字列の解析方式
     * @return 登録名のデータ
     */
    @Override
    public RegisterNameData parseRegisterName( String registerName, RegisterNameParseType parseType )
    {
        RegisterNameData regNameData = new RegisterNameData();
        String[] segments;
        // trim removes only outer whitespace, and the -1 limit keeps trailing empty segments, so
        // "A.B." yields three segments rather than two.
        segments = registerName.trim().split("\\.", -1);
        if ( parseType ==  RegisterNameParseType.RPTYPE_COMPLETE )
        /* RPTYPE_COMPLETE の場合、3つ目がユニオン要素なら「無効」 */
        {
            if (segments.length >= 3) {
                // In complete mode a union element in the third segment makes the name invalid
                // whatever follows, so both "PORT0.PODR.BYTE" and "MTU.TGRA.BYTE.H" are rejected
                // here, while other parse types classify them as registers.
                if ( (isValidUnionElement(segments[2]) == true) ) {
                    regNameData.dataType = RegisterNameData.RegisterNameDataType.RDTYPE_NONE;
                } else {
                    // 登録名文字列からデータ種別を求める
                    regNameData.dataType = getRegisterNameDataType(segments);
                }
            } else {
                // 登録名文字列からデータ種別を求める
                regNameData.dataType = getRegisterNameDataType(segments);
            }
        }
        else
        /* 登録名文字列から判定する場合 */
        {
            // 登録名文字列からデータ種別を求める
            regNameData.dataType = getRegisterNameDataType(segments);
        }
        // Each symbol defaults to an empty string when its segment is absent; for a four-segment
        // buffer-bit name such as "CAN0.MB0.ID.BIT" this leaves the bit symbol empty.
        switch ( regNameData.dataType )
        {
        case RDTYPE_MODULE:
            regNameData.moduleSymbol    = segments.length > 0 ? segments[0] : "";
            regNameData.registerSymbol  = "";
            regNameData.bitSymbol    = "";
            break;
        case RDTYPE_REGISTER:
            regNameData.moduleSymbol    = segments.length > 0 ? segments[0] : "";
            // Any union suffix is dropped here: "MTU.TGRA.WORD.H" yields register TGRA, or its
            // database form, with no trace of WORD.H.
            regNameData.registerSymbol  = segments.length > 1 ? getDBRegisterSymbolName(segments[0], segments[1]) : "";
            regNameData.bitSymbol    = "";
            break;
        case RDTYPE_BIT:
            regNameData.moduleSymbol    = segments.length > 0 ? segments[0] : "";
            regNameData.registerSymbol  = segments.length > 1 ? getDBRegisterSymbolName(segments[0], segments[1]) : "";
            // The third segment only marks the name as a bit; the bit itself is the fourth, so
            // "ICU.IER03.BIT.IEN0" gives bit IEN0.
            regNameData.bitSymbol       = segments.length > 3 ? segments[3] : "";
            break;
        case RDTYPE_MIX_OF_BUFFER_REGISTER_BIT:
            // ミックスの場合は、下記と同じ処理
        case RDTYPE_MIX_OF_BUFFER_REGISTER:
            regNameData.moduleSymbol    = segments.length > 0 ? segments[0] : "";
            // Buffer forms join the second and third segments with a dot into one register symbol,
            // e.g. "MB0.ID"; the bit-marker case falls through too, so "A.B.BIT" gets register
            // "B.BIT" and no bit. A joined form like "MB[0].ID" has text after ']', so the
            // resolver leaves it unchanged.
            regNameData.registerSymbol  = segments.length > 2 ? getDBRegisterSymbolName(segments[0], String.join(".", segments[1], segments[2])) : "";
            regNameData.bitSymbol       = "";
            break;
        case RDTYPE_MIX_OF_BUFFER_BIT:
            regNameData.moduleSymbol    = segments.length > 0 ? segments[0] : "";
            regNameData.registerSymbol  = segments.length > 2 ? getDBRegisterSymbolName(segments[0], String.join(".", segments[1], segments[2])) : "";
            // The bit is the fifth segment, left empty for four-segment names.
            regNameData.bitSymbol       = segments.length > 4 ? segments[4] : "";
            break;
        default:
            // Invalid names get empty strings in all three symbols, so callers can read them
            // without null checks.
            regNameData.moduleSymbol    = "";
            regNameData.registerSymbol  = "";
            regNameData.bitSymbol       = "";
            break;
        }
        return regNameData;
    }

    /**
     * モジュール名から、デバイス依存のレジスタ名称文字列を作成します。
     * @param moduleSym モジュールシンボル名
     * @return      出力パラメータ  レジスタ名称文字列
     */
    @Override
    public String makeRegisterName( String moduleSym )
    {
        // A non-empty module symbol without dots parses back as a module-level name.
        return moduleSym;
    }

    /**
     * モジュール名、レジスタ名から、デバイス依存のレジスタ名称文字列を作成します。
     * @param moduleSym     モジュールシンボル名
     * @param registerSym   レジスタシンボル名
     * @param mode          モード
     * @return      出力パラメータ  レジスタ名称文字列
     */
    @Override
    public String makeRegisterName( String moduleSym, String registerSym, String mode)
    {
        // The result "M.R" parses back as a register-level name.
        return moduleSym + "." + registerSym;
    }

    /**
     * モジュール名、レジスタ名、ビット名から、デバイス依存のレジスタ名称文字列を作成します。
     * @param moduleSym     モジュールシンボル名
     * @param registerSym   レジスタシンボル名
     * @param bitSym        ビット名
     * @param mode          モード
     * @return      出力パラメータ  レジスタ名称文字列
     */
    @Override
    public String makeRegisterName( String moduleSym, String registerSym, String bitSym, String mode )
    {
        // The inserted BIT marker makes the four-segment result, e.g. "ICU.IER03.BIT.IEN0", parse
        // back as a bit whose bit symbol is bitSym.
        return moduleSym + "." + registerSym + ".BIT." + bitSym;
    }

    /**
     * Resolves a register symbol once, in the constructor, and keeps the result for
     * getDBRegisterSymbolName. Non-array symbols pass through unchanged and failed lookups fall
     * back to the given symbol, so the result is empty only when the given symbol is.
     */
    private class DBRegisterSymbolName
    {
        private String strDBRegisterSymbolName;


        public DBRegisterSymbolName(String targetMcuGroup, String moduleSymbol, String registerSymbol)
        {
            String strRegisterName = getArrayName(registerSymbol);
            String strRegisterIndex = getArrayIndex(registerSymbol);

            // 配列形式ではない
            if (strRegisterIndex == null)
            {
                strDBRegisterSymbolName = registerSymbol; // 指定されたシンボルをそのまま使う
            }
            else
            {
                // インデックスを正規化する
                strRegisterIndex = strRegisterIndex.trim(); // 前後空白をトリミングする
                // Normalizing lets different spellings reach one entry: " 0x007 " becomes "7". Hex
                // and decimal text are not told apart, so "0x10" and "10" both become "10".
                strRegisterIndex = trimHexPrefix(strRegisterIndex); // 16進プレフィクスは外す
                strRegisterIndex = trimLeftZero(strRegisterIndex); // 先頭の0を削除

                // DBに登録されているシンボルで該当するシンボルがあるかを検索する
                strDBRegisterSymbolName = searchDBRegisterSymbol(targetMcuGroup,
                        moduleSymbol, strRegisterName, strRegisterIndex);

                // 該当するシンボルがなければ指定されたシンボルをそのまま使う
                {
                    // An empty search result, including one caused by a query failure, falls back
                    // to the symbol as given.
                    if ( strDBRegisterSymbolName.isEmpty() )
                        strDBRegisterSymbolName = registerSymbol;
                }
            }
        }

        public String getDBRegisterSymbolName()
        {
            return this.strDBRegisterSymbolName;
        }

        /**
         * DBに登録されているレジスタシンボル名から指定された配列名とインデックスに該当する項目を検索する
         * 「配列名%インデックス」で取得したレジスタの中から、配列名で前方一致し、
         * 残りの部分が指定されたインデックスと一致するレジスタシンボルを返す。
         * @param targetMcuGroup  MCUグループ名
         * @param moduleSymbol    モジュールシンボル名
         * @param registerSName   レジスタ配列名
         * @param registerNumber  レジスタ配列インデックス
         * @return 一致する最初のレジスタシンボル、なければ空文字
         */
        private String searchDBRegisterSymbol(String targetMcuGroup, String moduleSymbol, String registerSName, String registerNumber)
        {
            List<Register> registers; // DBに登録されているレジスタ
            try {
                // 配列名とインデックスをワイルドカード"%"で連結する
                String registerArrSymbol = registerSName + "%" + registerNumber;
                // A new wrapper is opened for each lookup and closed after the query; module and
                // pattern are upper-cased, e.g. "TCR%1".
                SearchManualWrapper searchDBWrapper = new SearchManualWrapper();
                searchDBWrapper.setTargetMcuGroup( targetMcuGroup );
                registers = searchDBWrapper.getRegisterList( moduleSymbol.toUpperCase(java.util.Locale.ENGLISH),
                                                             registerArrSymbol.toUpperCase(java.util.Locale.ENGLISH),
                                                             0, 0);
                searchDBWrapper.close();
            } catch (SearchManualException e) {
                // A search failure is reported as no match, so the constructor falls back to the
                // given symbol.
                return "";
            }

            // 取得したすべてのRegisterSymbolNameから、インデックスが一致するRegisterSymbolNameを探す
            String upperSName = registerSName.toUpperCase(java.util.Locale.ENGLISH);
            // Example for TCR[0x01], whose index is "1": entry TCR01 starts with TCR, leaves "01",
            // trims to "1" and matches, while TCR11 leaves "11" and is skipped. The first match in
            // list order wins.
            for ( Register register : registers ) {
                // レジスタ名が先頭一致する登録があれば
                if ( register.getRegisterSymbolName().startsWith(upperSName) ) {
                  String index = register.getRegisterSymbolName().replaceFirst(upperSName, "");
                    index = trimLeftZero(index.trim());
                    if ( registerNumber.equals(index) ) {
                        return register.getRegisterSymbolName();
                    }
                }
            }
            return "";
        }

        /**
         * 配列表記 "TCR[1]" から配列名 "TCR" を取り出す。
         * 配列表記でなければそのまま返す。
         * @param fullName 元となる文字列
         * @return 取り出した名前
         */
        private String getArrayName(String fullName)
        {
            String strRegisterName = fullName;

            if (IsArrayFormat(strRegisterName) == true)
            {
                int indexOfArraySubscript = strRegisterName.indexOf('[');
                int indexOfArraySubscriptEnd = strRegisterName.indexOf(']');

                // Only the text before '[' is kept, so "TCR[1]" gives "TCR".
                strRegisterName = strRegisterName.substring(0, indexOfArraySubscript);
            }
            return strRegisterName;
        }

        /**
         * 配列表記 "TCR[1]" からインデックス "1" を取り出す。
         * 配列表記でなければ null を返す。
         * @param fullName 元となる文字列
         * @return 取り出したインデックス
         */
        private String getArrayIndex(String fullName)
        {
            String strRegisterIndex = null;

            if (IsArrayFormat(fullName))
            {
                int indexOfArraySubscript = fullName.indexOf('[');
                int indexOfArraySubscriptEnd = fullName.indexOf(']');

                // ADJUST_NUM skips the '[' itself; IsArrayFormat has already ensured exactly one
                // '[' before one ']' and a non-empty index, so "TCR[1]" yields "1".
                strRegisterIndex = fullName.substring(indexOfArraySubscript + ADJUST_NUM, indexOfArraySubscriptEnd);
            }
            return strRegisterIndex;
        }

        /**
         * "名前[インデックス]" の配列表記かどうかを判定する。
         * @param fullName 元となる文字列
         * @return 配列形式ならtrue そうでなければfalse
         */
        private boolean IsArrayFormat(String fullName)
        {
            // Accepts only NAME[INDEX] with exactly one bracket of each kind, '[' before ']',
            // non-empty name and index and nothing after ']': "TCR[1]" passes, while "TCR[]",
            // "[1]", "TCR[1][2]" and "MB[0].ID" fail.
            boolean bIsArrayFormat = false; // 配列形式か判定

            int indexOfArraySubscript = fullName.indexOf('[');

            // 2個以上あった
            if (indexOfArraySubscript != fullName.lastIndexOf('['))
            {
                return bIsArrayFormat;
            }

            int indexOfArraySubscriptEnd = fullName.indexOf(']');
            // 2個以上あった
            if (indexOfArraySubscriptEnd != fullName.lastIndexOf(']'))
            {
                return bIsArrayFormat;
            }

            if (-1 != indexOfArraySubscript)
            {
                if (indexOfArraySubscript < indexOfArraySubscriptEnd)
                {
                    String strBeforeIndex = fullName.substring(0, indexOfArraySubscript);
                    String strIndex = fullName.substring(indexOfArraySubscript + 1, indexOfArraySubscriptEnd);
                    String strAfterIndex = fullName.substring(indexOfArraySubscriptEnd + 1);
                    if ( (!strBeforeIndex.isEmpty()) &&
                         (!strIndex.isEmpty()) &&
                         (strAfterIndex.isEmpty()) )
                    {
                        bIsArrayFormat = true;
                    }
                }
            }
            return bIsArrayFormat;
        }

        /**
         * 16進数表記"0x"または"0X"を外すメソッド
         * @param index 引数
         * @return つけていない文字列を返す
         */
        private String trimHexPrefix(String index)
        {
            // Only a leading prefix is removed, and only once: "0x1F" becomes "1F" and "0x0x1"
            // becomes "0x1".
            String strIndex = index; // デフォルトは入力値と同じ値を出力

            // 先頭が0xかチェック
            if ( index.startsWith("0x") )
            {
                strIndex = index.replaceFirst("0x", "");
            }
            // 先頭が0Xかチェック
            else if ( index.startsWith("0X") )
            {
                strIndex = index.replaceFirst("0X", "");
            }
            return strIndex;
        }

        /**
         * 先頭の0(ゼロ)を取り除く
         * 文字列の先頭が連続する"0"を取り除きます
         * 全て0の場合は"0"を残します
         * @param index 対象文字列
         * @return 取り除いた文字列
         */
        private String trimLeftZero(String index)
        {
            // Text not starting with 0, including empty text, is returned unchanged; otherwise the
            // leading run of zeros goes, so "0070" becomes "70" and "000" becomes "0".
            if ( !index.startsWith("0") )
            {
                return index;
            }

            String strIndex = index.replaceFirst("[0]+", ""); // 先頭の連続する0を削除

            if ( strIndex.isEmpty() )
            {
                strIndex = "0";
            }

            return strIndex;
        }

        /**
         * Offset from '[' to the first character of the index.
         */
        private static final int ADJUST_NUM = 1;
    }

}
