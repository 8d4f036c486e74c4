#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform vec2 timeLike;
uniform vec4 vColor;
varying vec2 v_coord;

#define P_SCALE 10.0
#define OCTAVES 4

float hash(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }
vec2 grad(vec2 p) { float a = 6.2831853 * hash(p); return vec2(cos(a), sin(a)); }

// Value noise in [0,1].
float noise2(vec2 p) {
    vec2 i = floor(p), f = fract(p), u = f * f * (3.0 - 2.0 * f);
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), u.x),
               mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), u.x), u.y);
}

// Gradient (Perlin) noise mapped to [0,1].
float Perlin(vec2 p) {
    vec2 i = floor(p), f = fract(p), u = f * f * (3.0 - 2.0 * f);
    float a = dot(grad(i), f), b = dot(grad(i + vec2(1.0, 0.0)), f - vec2(1.0, 0.0));
    float c = dot(grad(i + vec2(0.0, 1.0)), f - vec2(0.0, 1.0)), d = dot(grad(i + 1.0), f - 1.0);
    return 0.5 + 0.5 * mix(mix(a, b, u.x), mix(c, d, u.x), u.y);
}

// Worley (cellular) noise: distance to the nearest random point, clamped to [0,1].
float Worley(vec2 p) {
    vec2 i = floor(p), f = fract(p);
    float d = 1.0;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            vec2 c = vec2(float(x), float(y));
            d = min(d, length(c + vec2(hash(i + c), hash(i + c + 17.0)) - f));
        }
    }
    return d;
}

void main() {
    vec2 coord = v_coord * P_SCALE + timeLike;
    float value = 0.0;
    float scale = 0.5;
    for (int i = 0; i < OCTAVES; i++) {
        value += noise2(coord) * scale;
        coord *= 2.0;
        scale *= 0.5;
    }
    value /= 1.0 - pow(0.5, float(OCTAVES));
    gl_FragColor = vec4(vColor.rgb, vColor.a * value);
}
