package com.pelmezo.ktvplayer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

import app.karaoke.SystemHelper;

/**
 * License 状态（Activity 范围）：读取本地授权码、联网校验，校验通过后保存 token、状态、到期时间和配置
 */
public class LicenseViewModel extends AndroidViewModel {

    public enum LicenseState {
        NEED_INPUT, // 没有授权码，需要输入
        VERIFIED,   // 校验通过
        ERROR       // 校验失败
    }

    private final MutableLiveData<LicenseState> state = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();
    private final MutableLiveData<String> updateMessage = new MutableLiveData<>();
    private final LicenseRepository repository;
    private final SystemHelper account = SystemHelper.getInstance();

    public LicenseViewModel(@NonNull Application application) {
        super(application);
        repository = new LicenseRepository(application);
    }

    public LiveData<LicenseState> getState() {
        return state;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    public LiveData<String> getUpdateMessage() {
        return updateMessage;
    }

    /**
     * 启动校验：本地授权码，没有时联网获取，都没有则需要输入
     */
    public void verifyStoredLicense() {
        String licenseCode = repository.readLicenseFile();
        if (licenseCode != null) {
            verifyLicense(licenseCode, true);
            return;
        }
        repository.fetchLicenseCode(new LicenseRepository.LicenseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                submitLicense(result);
            }

            @Override
            public void onFailure2(String error) {
                state.postValue(LicenseState.NEED_INPUT);
            }

            @Override
            public void onError(int code, String error) {
                state.postValue(LicenseState.NEED_INPUT);
            }
        });
    }

    /**
     * 提交输入的授权码，校验通过后保存到本地
     */
    public void submitLicense(String licenseCode) {
        verify(licenseCode, true, true);
    }

    public void verifyLicense(String licenseCode, boolean hasLicense) {
        verify(licenseCode, hasLicense, false);
    }

    private void verify(String licenseCode, boolean hasLicense, boolean save) {
        account.setExtraInfo(licenseCode);
        repository.verifyLicense(licenseCode, hasLicense, new LicenseRepository.LicenseCallback<LicenseRepository.LicenseStatus>() {
            @Override
            public void onSuccess(LicenseRepository.LicenseStatus result) {
                if (save) {
                    repository.saveLicense(licenseCode);
                }
                if (result.getToken() != null) {
                    account.setToken(result.getToken());
                }
                if (result.getExpireTime() != null) {
                    account.setExpireTime(result.getExpireTime());
                }
                account.setStatus(result.getStatus());
                loadConfig(result.isHotUpdate());
            }

            @Override
            public void onFailure2(String error) {
                fail(error);
            }

            @Override
            public void onError(int code, String error) {
                fail(error);
            }
        });
    }

    /**
     * 校验通过后获取配置（需要时检查更新），然后进入 VERIFIED
     */
    private void loadConfig(boolean hotUpdate) {
        String token = account.getToken();
        repository.fetchConfig(token, new LicenseRepository.LicenseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                account.setConfig(result);
                verified();
            }

            @Override
            public void onFailure2(String error) {
                verified();
            }

            @Override
            public void onError(int code, String error) {
                verified();
            }
        });
        if (hotUpdate) {
            repository.checkUpdate(token, new LicenseRepository.LicenseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    updateMessage.postValue(result);
                }

                @Override
                public void onFailure2(String error) {
                }

                @Override
                public void onError(int code, String error) {
                }
            });
        }
    }

    // 已通过时（如支付后重新校验）不再重复初始化
    private void verified() {
        if (state.getValue() != LicenseState.VERIFIED) {
            state.postValue(LicenseState.VERIFIED);
        }
    }

    private void fail(String error) {
        message.postValue(error);
        state.postValue(LicenseState.ERROR);
    }
}
