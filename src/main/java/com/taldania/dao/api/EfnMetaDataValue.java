/*
 * Carries a mutable record of a local version number, an entity type, a one-letter update status,
 * counts of pushed and pulled rows and a local update timestamp. It is filled through the
 * five-argument constructor or the setters and read back through the getters, and toString renders
 * most of these fields as one line.
 */
package com.taldania.dao.api;

import java.sql.Timestamp;

public class EfnMetaDataValue {
	public static String STATUS_SUCCESSFUL_WITH_RETURN_ROWS = "S";
	public static String STATUS_SUCCESSFUL_NO_RETURN_ROW = "N";
	public static String STATUS_FAILED = "F";
	protected int id;
	protected String type;
	protected int localVersion;
	protected String updateStatus;
	protected int pushedRowNum;
	protected int pulledRowNum;
	protected Timestamp localUpdateDate;

	public EfnMetaDataValue() {

	}

	/**
	 * This constructor sets neither id nor type, so they stay 0 and null until setId and setType
	 * are called.
	 */
	public EfnMetaDataValue(
			int localVersion,
			String updateStatus,
			int pushedRowNum,
			int pulledRowNum,
			Timestamp localUpdateDate
			) {
		super();
		this.localVersion = localVersion;
		this.updateStatus = updateStatus;
		this.pushedRowNum = pushedRowNum;
		this.pulledRowNum = pulledRowNum;
		this.localUpdateDate = localUpdateDate;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLocalVersion() {
		return localVersion;
	}
	public void setLocalVersion(int localVersion) {
		this.localVersion = localVersion;
	}
	public int getPulledRowNum() {
		return pulledRowNum;
	}
	public void setPulledRowNum(int pulledRowNum) {
		this.pulledRowNum = pulledRowNum;
	}
	public int getPushedRowNum() {
		return pushedRowNum;
	}
	public void setPushedRowNum(int pushedRowNum) {
		this.pushedRowNum = pushedRowNum;
	}
	public String getUpdateStatus() {
		return updateStatus;
	}
	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}
	public Timestamp getLocalUpdateDate() {
		return localUpdateDate;
	}
	public void setLocalUpdateDate(Timestamp localUpdateDate) {
		this.localUpdateDate = localUpdateDate;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}



	/**
	 * Each field is followed by " ; ", for example "localVersion = 3 ; entity type = null ;
	 * updateStatus = S ; pushedRowNum = 0 ; pulledRowNum = 5 ; ", and id and localUpdateDate are
	 * left out.
	 */
	@Override
	public String toString(){
		StringBuilder infoBuilder = new StringBuilder();
		infoBuilder.append("localVersion = " + localVersion + " ; ");
		infoBuilder.append("entity type = " + type + " ; ");
		infoBuilder.append("updateStatus = " + updateStatus + " ; ");
		infoBuilder.append("pushedRowNum = " + pushedRowNum + " ; ");
		infoBuilder.append("pulledRowNum = " + pulledRowNum + " ; ");

		return infoBuilder.toString();
	}
}
