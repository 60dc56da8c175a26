/*
 * Describes a single code entry with an id, name, numeric type and description, and attaches a
 * BaseResult that carries a result code and message.
 */
package com.galrivio.softphone.entity;

import java.io.Serializable;

public class Code implements Serializable {
	private int CodeId;
	private String CodeName;
	private int CodeType;
	private String CodeDescription;
	/**
	 * Because Code is Serializable, this nested field must be too for Java serialization to
	 * succeed; BaseResult implements Serializable, which meets that.
	 */
	private BaseResult BaseResult;

	public int getCodeId() {
		return CodeId;
	}

	public void setCodeId(int codeId) {
		CodeId = codeId;
	}

	public String getCodeName() {
		return CodeName;
	}

	public void setCodeName(String codeName) {
		CodeName = codeName;
	}

	public int getCodeType() {
		return CodeType;
	}

	public void setCodeType(int codeType) {
		CodeType = codeType;
	}

	public String getCodeDescription() {
		return CodeDescription;
	}

	public void setCodeDescription(String codeDescription) {
		CodeDescription = codeDescription;
	}

	public BaseResult getBaseResult() {
		return BaseResult;
	}

	public void setBaseResult(BaseResult baseResult) {
		BaseResult = baseResult;
	}

}
