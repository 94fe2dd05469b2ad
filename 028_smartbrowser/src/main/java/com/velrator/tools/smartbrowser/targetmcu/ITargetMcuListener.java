package com.velrator.tools.smartbrowser.targetmcu;

import org.eclipse.core.resources.IResource;

/**
 * ターゲットマイコンに変更があった場合の通知先クラスが実装するインターフェイス
 */
public interface ITargetMcuListener {

	/**
	 * ターゲットマイコンが変更された
	 * 
	 * @param target 現在のターゲットマイコン情報
	 *               （No Target時はすべて空の状態）
	 */
	public void targetMcuChanged(TargetMcuManager.TargetMcuInfo target);

	/**
	 * ★内部用
	 * リソースが変更された
	 * @param selectedResource 新しく選択されたリソース（ターゲットマイコンは取れてこないので注意）
	 */
	public void resourceSelectionChanged(IResource selectedResource);
}
