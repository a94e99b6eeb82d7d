/*
 * Maps one row of EFN_LOCAL_METADATA as a JPA entity: an id drawn from the EFN_META_SEQ sequence,
 * a local version, a one-character update status, pushed and pulled row counts, a local update
 * date and a data type. Each field is read and written only through its getter and setter pair,
 * with no logic between them, so the persistence provider fills the object on load and reads it
 * back on flush.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "EFN_LOCAL_METADATA")
public class EFNLocalMetaData extends EqualsObjectHelper implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * The id stays null on a new instance until the provider assigns the next EFN_META_SEQ value
     * at persist.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "efn_gen")
    @SequenceGenerator(name = "efn_gen", sequenceName = "EFN_META_SEQ")
    private Integer id;
    
    /**
     * Primitive int, so a new object starts at 0 and a NULL in this column cannot be held here.
     */
    @Column(name = "LOCAL_VERSION")
    private int localVersion;
    
    @Column(name = "UPDATE_STATUS", length = 1)
    private String updateStatus;
    
    @Column(name = "PUSHED_ROWS_NUMBER")
    private Integer pushedRowsNemuber;
    
    @Column(name = "PULLED_ROWS_NUMBER")
    private Integer pulledRowsNumber;
    
    @Column(name = "LOCAL_UPDATE_DATE")
    private Date localUpdateDate;
    
    @Column(name = "DATA_TYPE")
    private String dataType;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public Integer getPushedRowsNemuber() {
        return pushedRowsNemuber;
    }

    public void setPushedRowsNemuber(Integer pushedRowsNemuber) {
        this.pushedRowsNemuber = pushedRowsNemuber;
    }

    public Integer getPulledRowsNumber() {
        return pulledRowsNumber;
    }

    public void setPulledRowsNumber(Integer pulledRowsNumber) {
        this.pulledRowsNumber = pulledRowsNumber;
    }

    public Date getLocalUpdateDate() {
        return localUpdateDate;
    }

    public void setLocalUpdateDate(Date localUpdateDate) {
        this.localUpdateDate = localUpdateDate;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
    
}
